// Stand-in for the Android support library's NotificationCompat (shrunk name af): builds a real platform Notification.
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

public class af {

    // Common base of the styles (NotificationCompat.Style)
    public abstract static class q {
        CharSequence bigContentTitle;
        CharSequence summaryText;

        abstract Notification.Style toPlatform();
    }

    // BigPictureStyle
    public static class b_2 extends q {
        private Bitmap picture;

        public b_2 a(CharSequence title) {
            bigContentTitle = title;
            return this;
        }

        public b_2 b(CharSequence summary) {
            summaryText = summary;
            return this;
        }

        public b_2 a(Bitmap bitmap) {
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

    // BigTextStyle
    public static class c_2 extends q {
        private CharSequence bigText;

        public c_2 a(CharSequence title) {
            bigContentTitle = title;
            return this;
        }

        public c_2 b(CharSequence summary) {
            summaryText = summary;
            return this;
        }

        public c_2 c(CharSequence text) {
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

    // Builder; F is the notification that callers may edit or post directly
    public static class d {
        static final String CHANNEL_ID = "default";

        public Notification F;

        private final Context context;
        private CharSequence title;
        private CharSequence text;
        private q style;
        private boolean ongoing;
        private boolean autoCancel;

        public d(Context context) {
            this.context = context;
            // A built notification, so it carries the channel when posted without a()
            F = platformBuilder().setWhen(System.currentTimeMillis()).build();
        }

        public d a(int smallIcon) {
            F.icon = smallIcon;
            return this;
        }

        public d a(Uri sound) {
            F.sound = sound;
            return this;
        }

        public d a(PendingIntent intent) {
            F.contentIntent = intent;
            return this;
        }

        public d a(CharSequence title) {
            this.title = title;
            F.tickerText = title;
            F.extras.putCharSequence(Notification.EXTRA_TITLE, title);
            return this;
        }

        public d b(CharSequence text) {
            this.text = text;
            F.extras.putCharSequence(Notification.EXTRA_TEXT, text);
            return this;
        }

        public d a(q style) {
            this.style = style;
            return this;
        }

        public d a(boolean ongoing) {
            this.ongoing = ongoing;
            setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
            return this;
        }

        public d b(boolean autoCancel) {
            this.autoCancel = autoCancel;
            setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
            return this;
        }

        public d a(Bitmap largeIcon) {
            F.largeIcon = largeIcon;
            return this;
        }

        public d a(RemoteViews content) {
            F.contentView = content;
            return this;
        }

        // build()
        public Notification a() {
            Notification.Builder builder = platformBuilder();
            builder.setWhen(F.when)
                    .setContentIntent(F.contentIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(F.tickerText)
                    .setOngoing(ongoing)
                    .setAutoCancel(autoCancel);
            if (F.icon != 0) {
                builder.setSmallIcon(F.icon);
            }
            if (F.sound != null) {
                builder.setSound(F.sound);
            }
            if (F.largeIcon != null) {
                builder.setLargeIcon(F.largeIcon);
            }
            if (F.contentView != null) {
                builder.setContent(F.contentView);
            }
            if (style != null) {
                builder.setStyle(style.toPlatform());
            }
            Notification notification = builder.build();
            notification.flags |= F.flags;
            if (F.contentView != null) {
                notification.contentView = F.contentView;
            }
            F = notification;
            return notification;
        }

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
                F.flags |= flag;
            } else {
                F.flags &= ~flag;
            }
        }
    }
}
