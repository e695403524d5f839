// Stand-in for the Android support library's NotificationCompat: builds a real platform Notification.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

public class NotificationCompat {

    public abstract static class Style {
        CharSequence bigContentTitle;
        CharSequence summaryText;

        abstract Notification.Style toPlatform();
    }

    public static class BigPictureStyle extends Style {
        private Bitmap picture;

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            bigContentTitle = title;
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence summary) {
            summaryText = summary;
            return this;
        }

        public BigPictureStyle bigPicture(Bitmap bitmap) {
            picture = bitmap;
            return this;
        }

        @Override
        Notification.Style toPlatform() {
            Notification.BigPictureStyle style = new Notification.BigPictureStyle();
            if (bigContentTitle != null) {
                style.setBigContentTitle(bigContentTitle);
            }
            if (summaryText != null) {
                style.setSummaryText(summaryText);
            }
            if (picture != null) {
                style.bigPicture(picture);
            }
            return style;
        }
    }

    public static class BigTextStyle extends Style {
        private CharSequence bigText;

        public BigTextStyle setBigContentTitle(CharSequence title) {
            bigContentTitle = title;
            return this;
        }

        public BigTextStyle setSummaryText(CharSequence summary) {
            summaryText = summary;
            return this;
        }

        public BigTextStyle bigText(CharSequence text) {
            bigText = text;
            return this;
        }

        @Override
        Notification.Style toPlatform() {
            Notification.BigTextStyle style = new Notification.BigTextStyle();
            if (bigContentTitle != null) {
                style.setBigContentTitle(bigContentTitle);
            }
            if (summaryText != null) {
                style.setSummaryText(summaryText);
            }
            if (bigText != null) {
                style.bigText(bigText);
            }
            return style;
        }
    }

    // mNotification is the notification that callers may edit or post directly
    public static class Builder {
        static final String CHANNEL_ID = "default";

        public Notification mNotification;

        private final Context context;
        private CharSequence title;
        private CharSequence text;
        private Style style;
        private boolean ongoing;
        private boolean autoCancel;

        public Builder(Context context) {
            this.context = context;
            // A built notification, so it carries the channel when posted without build()
            mNotification = platformBuilder().setWhen(System.currentTimeMillis()).build();
        }

        public Builder setSmallIcon(int smallIcon) {
            mNotification.icon = smallIcon;
            return this;
        }

        public Builder setSound(Uri sound) {
            mNotification.sound = sound;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mNotification.contentIntent = intent;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            // Setting the title here also sets the ticker text, which the support library's
            // setContentTitle does not do.
            mNotification.tickerText = title;
            mNotification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            mNotification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            this.ongoing = ongoing;
            setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
            return this;
        }

        public Builder setLargeIcon(Bitmap largeIcon) {
            mNotification.largeIcon = largeIcon;
            return this;
        }

        public Builder setContent(RemoteViews content) {
            mNotification.contentView = content;
            return this;
        }

        public Notification build() {
            Notification.Builder builder = platformBuilder();
            builder.setWhen(mNotification.when)
                    .setContentIntent(mNotification.contentIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(mNotification.tickerText)
                    .setOngoing(ongoing)
                    .setAutoCancel(autoCancel);
            if (mNotification.icon != 0) {
                builder.setSmallIcon(mNotification.icon);
            }
            if (mNotification.sound != null) {
                builder.setSound(mNotification.sound);
            }
            if (mNotification.largeIcon != null) {
                builder.setLargeIcon(mNotification.largeIcon);
            }
            if (mNotification.contentView != null) {
                builder.setContent(mNotification.contentView);
            }
            if (style != null) {
                builder.setStyle(style.toPlatform());
            }
            Notification notification = builder.build();
            notification.flags |= mNotification.flags;
            if (mNotification.contentView != null) {
                notification.contentView = mNotification.contentView;
            }
            mNotification = notification;
            return notification;
        }

        /**
         * On API 26 and later this stub creates a channel with id and name "default" each time a
         * builder is made. The support library's Builder never creates a channel and leaves that
         * to the app.
         */
        private Notification.Builder platformBuilder() {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
                return new Notification.Builder(context, CHANNEL_ID);
            }
            return new Notification.Builder(context);
        }

        private void setFlag(int flag, boolean on) {
            if (on) {
                mNotification.flags |= flag;
            } else {
                mNotification.flags &= ~flag;
            }
        }
    }
}
