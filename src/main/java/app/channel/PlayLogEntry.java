/*
 * A plain record with ten string fields for one playlog row. It is filled and read directly, with
 * no checks or conversions.
 */
package app.channel;

/**
 * One row of the playlog table, as read for the play-log report (PlaylogDatabase.toJson).
 */
public final class PlayLogEntry {
    public String contentId;
    public String plStartTime;
    public String startTime;
    public String duration;
    public String accountId;
    public String accountDiv;
    public String loginTime;
    public String channelCd;
    public String constructCd;
    public String osAppVersion;
}
