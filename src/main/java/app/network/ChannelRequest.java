/*
 * Bundles the settings for one channel request; the two constructors differ in which optional
 * fields they fill.
 */
package app.network;

import java.util.ArrayList;

import app.channel.AccountInfo;
import app.channel.AuthInfo;
import app.channel.AuthState;
import app.channel.LabelValue;

public final class ChannelRequest {
    /**
     * track and queue are the only fields that can be reassigned after construction.
     */
    public AuthState track;
    public final AuthInfo source;
    public final String channelName;
    public final AccountInfo account;
    public final LabelValue playlist;
    public final boolean shuffle;
    public final boolean repeat;
    public ArrayList queue;

    /**
     * Queue form: playlist is set to null and track is never assigned, so both read as null.
     */
    public ChannelRequest(AuthInfo source, String channelName, boolean shuffle, boolean repeat, AccountInfo account, ArrayList queue) {
        this.source = source;
        this.channelName = channelName;
        this.account = account;
        this.playlist = null;
        this.shuffle = shuffle;
        this.repeat = repeat;
        this.queue = queue;
    }

    /**
     * Playlist form: takes playlist and track, and queue stays null.
     */
    public ChannelRequest(AuthInfo source, String channelName, LabelValue playlist, boolean shuffle, boolean repeat, AccountInfo account, AuthState track) {
        this.source = source;
        this.channelName = channelName;
        this.account = account;
        this.playlist = playlist;
        this.track = track;
        this.shuffle = shuffle;
        this.repeat = repeat;
    }
}
