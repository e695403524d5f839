/*
 * Turns incoming Firebase data messages into notifications the user sees. onMessageReceived resets
 * the per-message fields, fills them from short keys in the data map, picks a launch intent (a
 * deep link, a Facebook notifications card or bundle, or MenuActivity), may drop the message, and
 * then calls dispatchNotification. dispatchNotification chooses between a big-picture, a custom
 * RemoteViews and a standard notification. All three read the same instance fields and
 * launchIntent, and may post only after an image finishes loading through the shared ImageLoader.
 */
package com.lanrovex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.facebook.notifications.NotificationsManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.greenzonetech.height_increase_tips.R;
import com.lanrovex.utils.ActivityTracker;
import com.lanrovex.utils.ActivityUtils;
import com.lanrovex.utils.TagHelper;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Per-message state shared between onMessageReceived and the display methods; none of it is
     * passed as arguments, so the display code reads whatever the latest message stored.
     */
    private String title = "";
    private String message = "";
    private String bigText = "";
    private String imageUrl = "";
    private String bigPictureUrl = "";
    private String deepLink = "";
    private String pushTag = "";
    boolean inBackground = false;
    boolean syncEnabled = false;
    boolean fbPush = false;
    boolean permanent = false;
    /**
     * Passed to NotificationManager.notify; a new push with the same nid replaces the notification
     * still shown under that id instead of adding another.
     */
    private int notificationId = 100;
    /**
     * Value 3 selects the RemoteViews layout; any other value, including this default of 2, gives
     * the standard one, and a big picture URL overrides both.
     */
    private int messageType = 2;
    /**
     * Set on every path that reaches dispatchNotification; the display methods add task flags to
     * it before wrapping it in a PendingIntent.
     */
    private Intent launchIntent;
    private String subtitle = "";

    // Handles an incoming push message
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map data = remoteMessage.getData();

        // Resetting to defaults first means a key missing from this message falls back to the
        // default rather than keeping the previous message's value.
        inBackground = false;
        syncEnabled = false;
        fbPush = false;
        permanent = false;
        subtitle = "";
        title = "";
        message = "";
        bigText = "";
        imageUrl = "";
        bigPictureUrl = "";
        deepLink = "";
        pushTag = "";
        notificationId = 100;
        messageType = 2;

        // Boolean.parseBoolean yields true only for a case-insensitive "true", so any other text,
        // such as "1" or "yes", leaves the flag false.
        if (data.containsKey("ibg")) {
            inBackground = Boolean.parseBoolean(data.get("ibg").toString());
        }
        if (data.containsKey("sync")) {
            syncEnabled = Boolean.parseBoolean(data.get("sync").toString());
        }
        if (data.containsKey("nid")) {
            // Integer.parseInt throws NumberFormatException on non-numeric text; nothing catches
            // it here, so the message is abandoned before any notification is built.
            notificationId = Integer.parseInt(data.get("nid").toString());
        }
        if (data.containsKey("mt")) {
            messageType = Integer.parseInt(data.get("mt").toString());
        }
        if (data.containsKey("ttl")) {
            title = data.get("ttl").toString();
        }
        // The body text is overwritten in the order pcd, msg, msg1, so the last present key wins;
        // e.g. pcd=A and msg=B give B.
        if (data.containsKey("pcd")) {
            message = data.get("pcd").toString();
        }
        if (data.containsKey("msg")) {
            message = data.get("msg").toString();
        }
        if (data.containsKey("bmsg")) {
            bigText = data.get("bmsg").toString();
        }
        // msg2 is read only alongside msg1 and joined with a newline: msg1=Hello and msg2=World
        // give "Hello\nWorld".
        if (data.containsKey("msg1")) {
            message = data.get("msg1").toString();
            if (data.containsKey("msg2")) {
                message += "\n" + data.get("msg2").toString();
            }
        }
        Log.e("push", "title " + title);
        if (data.containsKey("pm")) {
            permanent = Boolean.parseBoolean(data.get("pm").toString());
        }
        if (data.containsKey("iul")) {
            imageUrl = data.get("iul").toString();
        }
        if (data.containsKey("bul")) {
            bigPictureUrl = data.get("bul").toString();
        }
        if (data.containsKey("pt")) {
            pushTag = data.get("pt").toString();
        }
        if (data.containsKey("fbpush")) {
            fbPush = Boolean.parseBoolean(data.get("fbpush").toString());
        }
        // The content update is requested before any early return below, so it still happens when
        // the notification is later suppressed.
        if (syncEnabled) {
            ActivityUtils.requestContentUpdate(this);
        }

        if (data.containsKey("dl")) {
            deepLink = data.get("dl").toString();
            // For a store link the package id is the text after "?id=" up to the first "&": a link
            // ending in ?id=com.example.app&ref=x yields com.example.app. If "?id=" is absent,
            // indexOf gives -1 and the substring starts at index 3.
            if (deepLink.contains("market:")) {
                String packagename = deepLink.substring(deepLink.indexOf("?id=") + 4, deepLink.length()).split("&")[0];
                // A link to another app that is already installed ends processing with no
                // notification; a link to this app's own package skips the check and is always
                // shown.
                if (!packagename.equalsIgnoreCase(getApplicationContext().getPackageName())) {
                    boolean installed = ActivityUtils.getInstalledPackages(getApplicationContext(), true).contains(packagename);
                    if (installed) {
                        return;
                    }
                }
            }
            Uri uri = Uri.parse(deepLink);
            launchIntent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (fbPush) {
            // The data map is copied into a Bundle because the Facebook notifications calls take
            // Bundles; the same bundle travels as the "push" extra to MenuActivity.
            final Bundle notification = new Bundle();
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                notification.putString(entry.getKey(), entry.getValue());
            }
            boolean canPresentCard = NotificationsManager.canPresentCard(notification);
            // When a card can be shown, both branches return before the push-tag check: with a
            // tracked foreground activity the card opens inside it, otherwise the library posts
            // its own notification that launches MenuActivity.
            if (canPresentCard) {
                // Activities set ActivityTracker.currentActivity in onResume and clear it in
                // onPause, as MyVaultActivity does, so it is non-null only while one of them is in
                // front.
                if (ActivityTracker.currentActivity != null) {
                    NotificationsManager.presentCard(ActivityTracker.currentActivity, notification);
                    return;
                } else {
                    launchIntent = new Intent(getApplicationContext(), MenuActivity.class);
                    launchIntent.putExtra("push", notification);
                    NotificationsManager.presentNotification(this, notification, launchIntent);
                    return;
                }
            } else {
                // Without a card the payload still rides along to MenuActivity, and the normal
                // notification path below builds the notification.
                launchIntent = new Intent(this, MenuActivity.class);
                launchIntent.putExtra("push", notification);
            }
        } else {
            launchIntent = new Intent(this, MenuActivity.class);
        }


        // A push tag overrides the ibg flag in both directions: an unseen tag forces the
        // notification to show, a seen one suppresses it.
        if (pushTag.length() > 0) {
            inBackground = handlePushTag();
        }
        if (!inBackground) {
            dispatchNotification(getApplicationContext());
        }
    }

    /*
     * Records the push tag; returns true if the tag was already seen, so no notification is shown
     */
    public boolean handlePushTag() {
        // The first sighting stores the tag: of two pushes both carrying pt=offer1, only the first
        // shows a notification, because the second call returns true.
        if (!TagHelper.hasTag(getApplicationContext(), pushTag)) {
            TagHelper.addTag(getApplicationContext(), pushTag);
            return false;
        } else {
            return true;
        }
    }

    private void dispatchNotification(final Context context) {
        // A big picture URL takes priority over messageType: posting waits for the asynchronous
        // load and then always goes through showNotification, with a null bitmap on failure so the
        // text still appears; a cancelled load posts nothing.
        if (bigPictureUrl != null && bigPictureUrl.length() > 0) {
            ImageLoader.getInstance().loadImage(bigPictureUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    showNotification(context, null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    showNotification(context, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            return;
        }
        if (messageType == 3) {
            this.showRemoteViewNotification(context);
        } else {
            this.showStandardNotification(context);
        }
    }

    /**
     * Builds the big-picture notification; it reads the instance fields when it runs, which on the
     * loader path is after the picture has arrived.
     */
    public void showNotification(Context context, Bitmap bigPicture) {
        int icon = R.drawable.ic_stat_file_cloud_circle;
        // permanent switches both the small icon and, below, whether the notification is ongoing
        // or removed when tapped.
        if (permanent) {
            icon = R.drawable.ic_stat_notification_play_download;
        }
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(message);
        // With a null bitmap the style keeps only the title and summary text.
        if (bigPicture != null) {
            bigPictureStyle.bigPicture(bigPicture);
        }
        // NEW_TASK is required to start an activity from a service context; CLEAR_TASK also clears
        // the existing task, so the target starts fresh.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code -1 with flags 0: if a matching PendingIntent already exists (same code and
        // an intent equal apart from extras), that existing one is returned with its original
        // extras.
        final NotificationCompat.Builder noticeBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(PendingIntent.getActivity(context, -1, launchIntent, 0))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(bigPictureStyle);
        if (permanent) {
            noticeBuilder.setOngoing(true);
        } else {
            noticeBuilder.setAutoCancel(true);
        }
        if (permanent) {
            noticeBuilder.mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        // With no imageUrl the launcher icon is the large icon and the notification posts at once
        // in the else branch below; with one, posting waits for the load callback.
        if (imageUrl == null || imageUrl.length() <= 0) {
            noticeBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        }
        if (imageUrl != null && imageUrl.length() > 0) {
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On a failed load the launcher icon is used instead, so a bad URL still
                    // yields a notification; a cancelled load posts nothing.
                    noticeBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                    Notification note = noticeBuilder.build();
                    if (permanent) {
                        note.flags |= Notification.FLAG_AUTO_CANCEL;
                    }
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(notificationId, note);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    noticeBuilder.setLargeIcon(loadedImage);
                    // build() runs only after the large icon is set, so the loaded bitmap is part
                    // of the posted notification.
                    Notification note = noticeBuilder.build();
                    if (permanent) {
                        note.flags |= Notification.FLAG_AUTO_CANCEL;
                    }
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(notificationId, note);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            Notification note = noticeBuilder.build();
            if (permanent) {
                note.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, note);
        }
    }

    private void showRemoteViewNotification(final Context context) {
        // The whole notification opens launchIntent through resultPendingIntent (code 0,
        // FLAG_UPDATE_CURRENT), while the three regions of the custom layout each get their own
        // PendingIntent with code -1 and flags 0.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = R.drawable.ic_stat_file_cloud_circle;
        if (permanent) {
            icon = R.drawable.ic_stat_notification_play_download;
        }
        // The layout notification_view must contain notify_txt1, notify_txt2 and photo; the title
        // and message fill the two text views.
        final RemoteViews contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification_view);
        contentView.setTextViewText(R.id.notify_txt1, title);
        contentView.setTextViewText(R.id.notify_txt2, message);
        contentView.setOnClickPendingIntent(R.id.notify_txt1, PendingIntent.getActivity(context, -1, launchIntent, 0));
        contentView.setOnClickPendingIntent(R.id.notify_txt2, PendingIntent.getActivity(context, -1, launchIntent, 0));
        contentView.setOnClickPendingIntent(R.id.photo, PendingIntent.getActivity(context, -1, launchIntent, 0));
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setContent(contentView);
        if (permanent) {
            builder.setOngoing(true);
        } else {
            builder.setAutoCancel(true);
        }
        // BigTextStyle is added only when bmsg supplied a long text; title and message become its
        // title and summary.
        if (bigText != null && bigText.length() > 0) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.setBigContentTitle(title);
            bigStyle.setSummaryText(message);
            bigStyle.bigText(bigText);
            builder.setStyle(bigStyle);

        }
        // The RemoteViews is set on builder.mNotification, the same object handed to notify below,
        // rather than on a notification produced by build().
        builder.mNotification.contentView = contentView;
        if (permanent) {
            builder.mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The downloaded image goes into the layout's photo view, not the large icon; on failure
        // only the large icon is set to the launcher icon and photo is left unset.
        if (imageUrl != null && imageUrl.length() > 0) {
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                    notificationManager.notify(notificationId, builder.mNotification);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // contentView is already attached to builder.mNotification, so updating it
                    // here changes what this notify posts.
                    contentView.setImageViewBitmap(R.id.photo, loadedImage);
                    notificationManager.notify(notificationId, builder.mNotification);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            notificationManager.notify(notificationId, builder.mNotification);
        }
    }

    private void showStandardNotification(final Context context) {
        // This method uses the service itself as context for the PendingIntent and the manager,
        // while the context argument only decodes the fallback icon.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT: a matching earlier PendingIntent is reused with
        // its extras replaced by this launchIntent's, which also affects notifications already
        // posted with it.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int icon = R.drawable.ic_stat_file_cloud_circle;
        if (permanent) {
            icon = R.drawable.ic_stat_notification_play_download;
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent);
        if (permanent) {
            builder.setOngoing(true);
        } else {
            builder.setAutoCancel(true);
        }

        if (permanent) {
            builder.mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        if (bigText != null && bigText.length() > 0) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.setBigContentTitle(title);
            bigStyle.setSummaryText(message);
            bigStyle.bigText(bigText);
            builder.setStyle(bigStyle);
        }
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // build() runs inside the callback so the loaded or fallback large icon is part of the
        // posted notification; a cancelled load posts nothing.
        if (imageUrl != null && imageUrl.length() > 0) {
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                    notificationManager.notify(notificationId, builder.build());
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    builder.setLargeIcon(loadedImage);
                    notificationManager.notify(notificationId, builder.build());
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
