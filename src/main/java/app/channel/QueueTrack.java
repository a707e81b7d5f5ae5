/*
 * A mutable record for one now-playing track. Every field, bitmap included, is null until it is
 * assigned after construction.
 */
package app.channel;

import android.graphics.Bitmap;

/**
 * One track of the now-playing list: its station, start time, contents id, title, artist and
 * jacket image URL. bitmap is set later through FileLogStore.setBitmap.
 */
public final class QueueTrack {
    public String title;
    public Bitmap bitmap;
    public String stationId;
    public String jacketUrl;
    public String artist;
    public String contentsId;
    public String startTime;

    public QueueTrack() {
    }
}
