package app.channel;

import android.graphics.Bitmap;

/**
 * Holds one play item's ids. bitmap is set later through FileLogStore.setBitmap.
 */
public final class QueueTrack {
    public String accountId;
    public Bitmap bitmap;
    public String contentId;
    public String loginTime;
    public String sessionId;
    public String startTime;
    public String uniqueId;

    public QueueTrack() {
    }
}
