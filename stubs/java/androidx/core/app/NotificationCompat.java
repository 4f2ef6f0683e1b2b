// Stand-in for androidx.core's NotificationCompat: its Builder over the framework's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder mBuilder;

        public Builder(Context context, String channelId) {
            // Notification.Builder(Context, String) exists only from API 26, so this builder fails
            // on older versions, unlike androidx, whose builder also works there.
            mBuilder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) { mBuilder.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { mBuilder.setLargeIcon(icon); return this; }
        public Builder setColor(int argb) { mBuilder.setColor(argb); return this; }
        public Builder setContentTitle(CharSequence title) { mBuilder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { mBuilder.setContentText(text); return this; }
        public Builder setAutoCancel(boolean autoCancel) { mBuilder.setAutoCancel(autoCancel); return this; }
        public Builder setChannelId(String channelId) { mBuilder.setChannelId(channelId); return this; }
        public Builder setContent(RemoteViews views) { mBuilder.setCustomContentView(views); return this; }
        public Builder setContentIntent(PendingIntent intent) { mBuilder.setContentIntent(intent); return this; }
        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) { mBuilder.setSound(sound); return this; }

        public Notification build() {
            return mBuilder.build();
        }
    }
}
