/*
 * Gathers a notification's parts in public fields and turns them into a framework Notification in
 * build. The constructor stamps the time and, on API 26 and later, creates the channel if the
 * system does not have it yet, using low importance and the app's label as its name. The scratch
 * Notification holds the values set before build; its flags are passed to the builder and also
 * applied again to the result.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Collects the parts of one notification and builds it. From API 26 a notification needs a
 * channel: the first builder made for a channel id creates that channel, so every notification of
 * the app can be posted.
 */
public final class NotificationBuilder {

    /** Longer texts are cut to this many characters, as the system would. */
    public static final int MAX_TEXT_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public CharSequence subText;
    public PendingIntent contentIntent;
    public Bitmap largeIcon;
    public Notification.Style style;
    /** Holds when, icon, tickerText and flags until build copies them. */
    public final Notification notification = new Notification();

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        this.notification.when = System.currentTimeMillis();
        // Low importance posts without sound. An existing channel is left as it is, so its name
        // and importance stay as they were when it was first created.
        if (channelId != null && Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    public static CharSequence limitLength(CharSequence text) {
        // Example: a 6000-character text is cut to its first 5120 characters, while null and
        // shorter texts come back unchanged.
        if (text == null || text.length() <= MAX_TEXT_LENGTH) {
            return text;
        }
        return text.subSequence(0, MAX_TEXT_LENGTH);
    }

    public final void setTicker(CharSequence ticker) {
        this.notification.tickerText = limitLength(ticker);
    }

    public final void setLargeIcon(Bitmap icon) {
        this.largeIcon = icon;
    }

    /** Sets one of the Notification.FLAG_* bits, e.g. 16 (auto cancel) or 2 (ongoing). */
    public final void addFlag(int flag) {
        this.notification.flags |= flag;
    }

    public final Notification build() {
        Notification.Builder builder;
        // Before API 26 the constructor without a channel is used, and a null channelId selects it
        // on any version.
        if (this.channelId != null && Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(this.context, this.channelId);
        } else {
            builder = new Notification.Builder(this.context);
        }
        Notification base = this.notification;
        builder.setWhen(base.when)
                .setShowWhen(true)
                .setSmallIcon(base.icon != 0 ? base.icon : this.context.getApplicationInfo().icon)
                .setContentTitle(this.contentTitle)
                .setContentText(this.contentText)
                .setSubText(this.subText)
                .setTicker(base.tickerText)
                .setContentIntent(this.contentIntent)
                .setLargeIcon(this.largeIcon)
                .setAutoCancel((base.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setOngoing((base.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        if (this.style != null) {
            builder.setStyle(this.style);
        }
        Notification built = builder.build();
        // The builder is told only about auto cancel and ongoing, so OR-ing in the stored flags
        // keeps every other bit set through addFlag.
        built.flags |= base.flags;
        return built;
    }
}
