/*
 * Shows one channel in two views held by a ViewFlipper: child 0 is the PlayView player and child 1
 * is the ChannelDetailView, and the state field records which one is meant to be on screen. Button
 * handlers start or stop playback through the shared controller, toggle favorites, share the
 * current track or open an external page. The controller reports back through the PlayCallback and
 * DetailListener methods, and status changes, list results and loaded images refresh whichever
 * child is displayed. onCreate sets the view fields only after the controller's ready and session
 * checks pass; otherwise onResume sends the user to the splash screen.
 */
package com.galreno.smart.sumahodeusen.app;

import androidx.core.view.ViewCompat;

import app.channel.AccountInfo;
import app.channel.Channel;
import app.channel.FileLogStore;
import app.channel.QueueTrack;

import app.channel.ui.PlayQueueAdapter;
import app.channel.ui.PlayCallback;
import app.channel.ui.DetailListener;

import app.ui.AlertDialogFragment;
import app.ui.BaseActivity;
import app.ui.DisplayMode;
import app.ui.PlaybackManager;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import accessibility.AccessibilityDelegate;
import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.view.ChannelDetailView;
import com.galreno.smart.sumahodeusen.view.PlayView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PlayerActivity extends BaseActivity implements View.OnClickListener, PlayCallback, DetailListener {
    public static final int NO_FLAGS;
    public String channelId;
    public boolean autoPlay;
    /**
     * PLAYER goes with flipper child 0 and DETAIL with child 1; onChannelViewBtnClick and
     * onPlayBtnClick change both together, and onWindowFocusChanged picks the view to rebind from
     * this value.
     */
    public DisplayMode state;
    public ViewFlipper viewFlipper;
    /**
     * channelRef and songCode come from the launch intent and are handed to the first openChannel
     * call only; every caller clears them afterwards, so later plays start the channel without
     * them.
     */
    public String channelRef;
    public String songCode;
    public Toolbar toolbar;
    /**
     * Stays null until onCreate passes its readiness check, which is why setProgressVisibility
     * tests for null.
     */
    public RelativeLayout overlayLayout;
    /**
     * Kept so that a removal can cancel the favorite toast that is still on screen.
     */
    public Toast toast;

    static {
        NO_FLAGS = 0;
    }

    @Override
    public final void onError(final int error, final String code) {
    }

    @Override
    public final void setProgressVisibility(final int visibility) {
        // A progress callback can arrive before onCreate has found the overlay, or when onCreate
        // returned early.
        if (this.overlayLayout != null) {
            this.overlayLayout.setVisibility(visibility);
        }
    }

    /**
     * Returns false without restarting playback when online and the requested channel's code
     * equals the current group's code; otherwise it stops any online playback and asks the
     * controller to play the channel. The toolbar title is updated in both cases.
     */
    public final boolean openChannel(final String channelId, final String songCode, final String channelRef) {
        final Channel channel = this.controller.findChannelOrDefault(channelId);
        final Channel currentGroup = this.controller.playlistState.currentGroup;
        this.toolbar.setTitle(channel.title);
        if (this.controller.online) {
            if (channel.code.equals(currentGroup.code)) {
                return false;
            }
            // Playback that is already running is stopped before the new channel is requested.
            this.controller.sendStopCommand();
        }
        this.controller.playChannel(channelId, songCode, channelRef);
        return true;
    }

    public final void refreshTitleLabel() {
        final UsenApplication usenApplication = (UsenApplication)this.getApplication();
        this.getString((this.state == DisplayMode.DETAIL) ? R.string.screen_name_detail : R.string.screen_name_player);
        usenApplication.getClass();
    }

    public final void updateDialogInfo(final String songTitle, final String artistName, final Bitmap bitmap) {
        // A paused activity does not touch the dialog's views.
        if (this.paused) {
            return;
        }
        // The dialog is looked up by the tag "18", so nothing happens unless that dialog is
        // currently attached.
        final DialogFragment alertDialogFragment = (AlertDialogFragment)this.getSupportFragmentManager().findFragmentByTag(String.valueOf(18));
        if (alertDialogFragment != null) {
            // The values pass through a Bundle and are read back out before they are applied to
            // the dialog's jacket, song and artist views. Null song and artist give empty text,
            // and a null bitmap clears the image, which is how onImageLoaded blanks the dialog.
            final Bundle arguments = new Bundle();
            arguments.putInt("extra_dialog_id", 18);
            arguments.putString("extra_dialog_song", songTitle);
            arguments.putString("extra_dialog_artist", artistName);
            arguments.putParcelable("extra_dialog_jacket", bitmap);
            final String song = arguments.getString("extra_dialog_song");
            final String artist = arguments.getString("extra_dialog_artist");
            final Bitmap jacket = arguments.getParcelable("extra_dialog_jacket");
            final Dialog dialog = alertDialogFragment.getDialog();
            ((ImageView)dialog.findViewById(R.id.jacket_photo)).setImageBitmap(jacket);
            ((TextView)dialog.findViewById(R.id.song)).setText(song);
            ((TextView)dialog.findViewById(R.id.artist)).setText(artist);
        }
    }

    @Override
    public final void onDialogResult(final int dialogId, final int resultCode) {
        super.onDialogResult(dialogId, resultCode);
        // Only dialog 6 matters here, and any result code from it turns auto-play off.
        if (dialogId != 6) {
            return;
        }
        this.autoPlay = false;
    }

    @Override
    public final void onStatusChanged(final int status) {
        // Status 0 in the player view triggers a request for the present time of this channel.
        if (this.state == DisplayMode.PLAYER && status == 0) {
            this.controller.requestPresentTime(this.channelId);
        }
        final PlayView playView = (PlayView)this.viewFlipper.getChildAt(0);
        final boolean hasSessionId = this.controller.hasSessionId();
        final String sessionId = this.controller.localStorage.getSessionId();
        final Channel channel = this.controller.findChannelOrDefault(this.channelId);
        final boolean autoPlay = this.autoPlay;
        final boolean containsChannel = this.controller.containsChannel(this.channelId);
        playView.getClass();
        boolean playing = false;
        // The player child is always rebound, with status 0 passed as the fourth flag and no list,
        // previous entry or count.
        playView.bind(hasSessionId, sessionId, channel, status == 0, autoPlay, containsChannel, this, null, null, 0);
        if (this.viewFlipper.getDisplayedChild() == 1) {
            final ChannelDetailView channelDetailView = (ChannelDetailView)this.viewFlipper.getChildAt(1);
            final boolean favorite = this.controller.containsChannel(this.channelId);
            final boolean hasSession = this.controller.hasSessionId();
            channelDetailView.getClass();
            if (status == 0) {
                playing = true;
            }
            // The detail buttons are updated only while child 1 is shown; the first flag is true
            // when this channel is the current group, and playing is true only for status 0.
            channelDetailView.updateButtons(this.channelId.equals(this.controller.playlistState.currentGroup.code), playing, favorite, hasSession);
        }
    }

    public void onChannelViewBtnClick(final View view) {
        // Moves from the player child to the detail child, then loads the detail view with the
        // current group's code, online state, favorite and session flags.
        this.viewFlipper.showNext();
        this.state = DisplayMode.DETAIL;
        ((ChannelDetailView)this.viewFlipper.getChildAt(1)).load(this.channelId, this.controller.playlistState.currentGroup.code, this.controller.online, this.controller.containsChannel(this.channelId), this.controller.hasSessionId(), this);
        this.refreshTitleLabel();
    }

    @Override
    public void onClick(final View view) {
        // The toolbar's back navigation closes the activity.
        this.finish();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a ready controller and a session the activity stays without content; onResume
        // then opens the splash screen and finishes.
        if (!this.controller.isReady() || !this.controller.hasSessionId()) {
            return;
        }
        // Registers this activity with the controller before any playback is started below.
        this.controller.listener = this;
        final Intent intent = this.getIntent();
        this.channelId = intent.getStringExtra("extra_channel_id");
        // With no channel in the intent, the channel of the current group is shown.
        if (this.channelId == null) {
            this.channelId = this.controller.playlistState.currentGroup.code;
        }
        this.songCode = intent.getStringExtra("s");
        this.channelRef = intent.getStringExtra("cref");
        // Without the state extra the flipper stays on the player child, in the PLAYER state.
        this.state = (DisplayMode)intent.getSerializableExtra("state");
        if (this.state == null) {
            this.state = DisplayMode.PLAYER;
        }
        this.autoPlay = intent.getBooleanExtra("play", false);
        this.setContentView(R.layout.activity_player);
        this.overlayLayout = (RelativeLayout)this.findViewById(R.id.progress_overlay);
        (this.viewFlipper = (ViewFlipper)this.findViewById(R.id.player_flipper)).setAutoStart(false);
        if (this.state == DisplayMode.DETAIL) {
            this.viewFlipper.showNext();
        }
        (this.toolbar = (Toolbar)this.findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.player_nav_back);
        this.toolbar.setNavigationContentDescription(R.string.player_nav_description);
        this.toolbar.setNavigationOnClickListener(this);
        this.toolbar.setTitle(this.controller.findChannelOrDefault(this.channelId).title);
        // Auto-play starts the channel right away and consumes songCode and channelRef, so a later
        // play does not reuse them.
        if (this.autoPlay && this.controller.hasSessionId()) {
            this.controller.requestPresentTime(this.channelId);
            this.openChannel(this.channelId, this.songCode, this.channelRef);
            this.channelRef = null;
            this.songCode = null;
        }
        // Attaches the project's AccessibilityDelegate to the flipper.
        ViewCompat.setAccessibilityDelegate(this.viewFlipper, new AccessibilityDelegate(8, this));
    }

    /**
     * song_cd carries the current entry's contentsId. It is left empty when offline or when no
     * entry is current.
     */
    public void onEcBtnClick(final View view) {
        Uri uri;
        if (this.controller.online) {
            final QueueTrack current = this.controller.settingsState.currentItem();
            if (current != null) {
                uri = Uri.parse("http://www.sample.example/ecredirect/?jc=1&song_cd=" + current.contentsId);
            }
            else {
                uri = Uri.parse("http://www.sample.example/ecredirect/?jc=1&song_cd=");
            }
        }
        else {
            uri = Uri.parse("http://www.sample.example/ecredirect/?jc=1&song_cd=");
        }
        // The URI is opened with ACTION_VIEW, so whichever installed app handles it, such as a
        // browser, shows the page.
        this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * A channel is added only if absent and removed only if present, so repeated taps do not
     * duplicate entries. The toast is kept in a field so a removal can cancel the one still on
     * screen.
     */
    public void onFavoriteBtnClick(final View view) {
        // The checkbox state has already changed when this runs, so a checked box means the user
        // is adding the favorite.
        if (((CheckBox)view).isChecked()) {
            if (!this.controller.containsChannel(this.channelId)) {
                this.controller.addChannel(this.channelId);
                (this.toast = Toast.makeText(this.getApplicationContext(), R.string.favorite_added, Toast.LENGTH_SHORT)).setGravity(Gravity.CENTER, 0, 0);
                this.toast.show();
            }
        }
        else if (this.controller.containsChannel(this.channelId)) {
            this.controller.removeChannel(this.channelId);
            if (this.toast != null) {
                this.toast.cancel();
            }
            (this.toast = Toast.makeText(this.getApplicationContext(), R.string.favorite_removed, Toast.LENGTH_SHORT)).setGravity(Gravity.CENTER, 0, 0);
            this.toast.show();
        }
    }

    public void onPlayBtnClick(final View view) {
        if (view.getId() == R.id.channel_detail_play_button) {
            // The detail screen's play button starts the channel first and clears the one-time
            // song and reference values.
            this.openChannel(this.channelId, this.songCode, this.channelRef);
            this.channelRef = null;
            this.songCode = null;
            this.controller.requestPresentTime(this.channelId);
        }
        QueueTrack previous;
        ArrayList payload;
        int capacity;
        // Other buttons take the stored list, previous entry and count from the settings state;
        // the detail play button passes null and 0 instead.
        if (view.getId() != R.id.channel_detail_play_button) {
            final FileLogStore settingsState = this.controller.settingsState;
            payload = (ArrayList)settingsState.first;
            previous = settingsState.previousItem();
            capacity = this.controller.settingsState.number;
        }
        else {
            capacity = 0;
            previous = null;
            payload = null;
        }
        // Both paths return to the player child and set the PLAYER state before rebinding the
        // player view.
        this.viewFlipper.showPrevious();
        this.state = DisplayMode.PLAYER;
        ((PlayView)this.viewFlipper.getChildAt(0)).bind(this.controller.hasSessionId(), this.controller.localStorage.getSessionId(), this.controller.findChannelOrDefault(this.channelId), this.controller.online, this.autoPlay, this.controller.containsChannel(this.channelId), this, payload, previous, capacity);
        this.refreshTitleLabel();
    }

    public void onPlayStopToggleBtnClick(final View view) {
        // Any manual toggle turns auto-play off.
        this.autoPlay = false;
        if (this.controller.online) {
            // When online, dialog 0 is shown and playback is stopped before the toggle state is
            // checked.
            this.showDialog(0, (String) null);
            this.controller.sendStopCommand();
        }
        // An unchecked toggle starts the channel again with openChannel.
        if (!((ToggleButton)view).isChecked()) {
            this.openChannel(this.channelId, this.songCode, this.channelRef);
            this.channelRef = null;
            this.songCode = null;
        }
    }

    @Override
    public final void onRestart() {
        // The displayed child is rebound from the controller's current state before the base class
        // restarts, so the screen does not show values from before the stop.
        if (this.viewFlipper.getDisplayedChild() == 0) {
            final Channel currentGroup = this.controller.playlistState.currentGroup;
            final PlayView playView = (PlayView)this.viewFlipper.getChildAt(0);
            final boolean hasSessionId = this.controller.hasSessionId();
            final String sessionId = this.controller.localStorage.getSessionId();
            final Channel channel = this.controller.findChannelOrDefault(this.channelId);
            final boolean online = this.controller.online;
            final boolean autoPlay = this.autoPlay;
            final boolean containsChannel = this.controller.containsChannel(this.channelId);
            final FileLogStore settingsState = this.controller.settingsState;
            playView.bind(hasSessionId, sessionId, channel, online, autoPlay, containsChannel, this, (ArrayList)settingsState.first, settingsState.previousItem(), this.controller.settingsState.number);
        }
        else if (this.viewFlipper.getDisplayedChild() == 1) {
            final ChannelDetailView channelDetailView = (ChannelDetailView)this.viewFlipper.getChildAt(1);
            final boolean isCurrent = this.channelId.equals(this.controller.playlistState.currentGroup.code);
            final PlaybackManager controller = this.controller;
            // The detail buttons here take the controller's online flag as their playing value.
            channelDetailView.updateButtons(isCurrent, controller.online, controller.containsChannel(this.channelId), this.controller.hasSessionId());
        }
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The same checks as onCreate; if they fail, the activity hands over to the splash screen
        // and closes itself.
        if (this.controller.isReady() && this.controller.hasSessionId()) {
            final Channel channel = this.controller.findChannelOrDefault(this.channelId);
            // The title is refreshed only when a channel was found.
            if (channel != null) {
                this.setTitle(channel.title);
            }
            return;
        }
        this.openSplash(null);
        this.finish();
    }

    public void onShareBtnClick(final View view) {
        final Channel currentGroup = this.controller.playlistState.currentGroup;
        // Sends plain text through the system share chooser.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        final QueueTrack current = this.controller.settingsState.currentItem();
        // The text names the group title, song title and artist only when online and a current
        // entry exists; otherwise a generic text is sent. Both end with the service's web address.
        if (this.controller.online && current != null) {
            intent.putExtra(Intent.EXTRA_TEXT, "SAMPLE RADIO\u306e " + currentGroup.title + " \u30c1\u30e3\u30f3\u30cd\u30eb\u3067 " + current.title + "/" + current.artist + " \u3092\u8074\u3044\u3066\u3044\u307e\u3059\n" + "http://www.sample.example");
        }
        else {
            intent.putExtra(Intent.EXTRA_TEXT, "SAMPLE RADIO\u3092\u697d\u3057\u3093\u3067\u3044\u307e\u3059\uff01\n" + "http://www.sample.example");
        }
        this.startActivity(intent);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.refreshTitleLabel();
    }

    @Override
    public final void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, for example after a dialog closes, the view matching
        // the state is rebound.
        if (!hasFocus) {
            return;
        }
        if (this.state == DisplayMode.PLAYER) {
            final PlayView playView = (PlayView)this.viewFlipper.getChildAt(0);
            final boolean hasSessionId = this.controller.hasSessionId();
            final String sessionId = this.controller.localStorage.getSessionId();
            final Channel channel = this.controller.findChannelOrDefault(this.channelId);
            final boolean online = this.controller.online;
            final boolean autoPlay = this.autoPlay;
            final boolean containsChannel = this.controller.containsChannel(this.channelId);
            final FileLogStore settingsState = this.controller.settingsState;
            playView.bind(hasSessionId, sessionId, channel, online, autoPlay, containsChannel, this, (ArrayList)settingsState.first, settingsState.previousItem(), this.controller.settingsState.number);
        }
        else if (this.state == DisplayMode.DETAIL) {
            ((ChannelDetailView)this.viewFlipper.getChildAt(1)).load(this.channelId, this.controller.playlistState.currentGroup.code, this.controller.online, this.controller.containsChannel(this.channelId), this.controller.hasSessionId(), this);
        }
    }

    /**
     * Error 2 with draftAccountFlag 1 shows dialog 21 with code AI0004 instead of the generic handling.
     * draftAccountFlag must be numeric, because Integer.parseInt throws otherwise.
     */
    @Override
    public final void onFailure(final int error, final String code) {
        if (error == 2) {
            final AccountInfo accountInfo = (AccountInfo)this.controller.authState.first;
            if (accountInfo != null && Integer.parseInt(accountInfo.draftAccountFlag) == 1) {
                this.showDialog(21, "AI0004");
                return;
            }
        }
        // Every other error, and error 2 without the draft flag, goes to the base class handler.
        super.handleError(error, code);
    }

    /**
     * The bitmap is stored in the settings state first. The list and dialog are updated only when
     * online and the adapter has items. Rows are found by their tag, which is the entry's
     * contentsId.
     */
    @Override
    public final void onImageLoaded(final QueueTrack log, final Bitmap bitmap) {
        final String title = log.title;
        // The bitmap is stored before the online check, so it is kept even when the view is not
        // refreshed.
        this.controller.settingsState.setBitmap(log, bitmap);
        if (this.controller.online) {
            final PlayView playView = (PlayView)this.viewFlipper.getChildAt(0);
            final ListView listView = playView.listView;
            if (listView != null) {
                final ArrayAdapter arrayAdapter = (PlayQueueAdapter)listView.getAdapter();
                if (arrayAdapter != null && arrayAdapter.getCount() != 0) {
                    // The entry at playView.headerCount feeds the dialog. The dialog is cleared
                    // when that entry lacks its title, artist or start time.
                    final QueueTrack currentLog = (QueueTrack)arrayAdapter.getItem(playView.headerCount);
                    if (currentLog != null && currentLog.title != null && currentLog.artist != null && currentLog.startTime != null) {
                        // Each visible row whose entry shares the loaded entry's contentsId gets
                        // its jacket image from that visible entry's bitmap; a row that is not on
                        // screen has no view with that tag and is skipped.
                        for (final QueueTrack anotherLog : (ArrayList<QueueTrack>)playView.visibleItems) {
                            if (log.contentsId.equals(anotherLog.contentsId)) {
                                final View viewWithTag = playView.listView.findViewWithTag(log.contentsId);
                                if (viewWithTag != null) {
                                    ((ImageView)viewWithTag.findViewById(R.id.jacket_photo)).setImageBitmap(anotherLog.bitmap);
                                }
                            }
                        }
                        ((PlayerActivity)playView.callback).updateDialogInfo(currentLog.title, currentLog.artist, currentLog.bitmap);
                    }
                    else {
                        ((PlayerActivity)playView.callback).updateDialogInfo(null, null, null);
                    }
                }
            }
        }
    }

    /**
     * stationId must be non-null. Entries are compared field by field, so title, artist and
     * startTime must be non-null in the new list.
     */
    @Override
    public final void onListResult(int position, final String stationId, ArrayList list) {
        final PlaybackManager controller = this.controller;
        final Channel currentGroup = controller.playlistState.currentGroup;
        final FileLogStore settingsState = controller.settingsState;
        final ArrayList playlist = (ArrayList)settingsState.first;
        // For the current group's list, bitmaps already loaded are copied onto entries matching on
        // title, artist and start time, so images are not fetched again. Null bitmaps are never copied over.
        if (stationId.equals(currentGroup.code) && playlist != null && list != null) {
            // Compares every new entry with every stored entry, so the work grows with the product
            // of the two list sizes.
            for (final QueueTrack log : (ArrayList<QueueTrack>)list) {
                for (final QueueTrack anotherLog : (ArrayList<QueueTrack>)playlist) {
                    if (log.title.equals(anotherLog.title) && log.artist.equals(anotherLog.artist) && log.startTime.equals(anotherLog.startTime)) {
                        final Bitmap bitmap = anotherLog.bitmap;
                        if (bitmap == null) {
                            continue;
                        }
                        log.bitmap = bitmap;
                    }
                }
            }
        }
        // The list is shown only while the player child is displayed; the detail view ignores list
        // results.
        if (this.viewFlipper.getDisplayedChild() == 0) {
            this.autoPlay = false;
            // A null list falls back to the stored list and its stored position.
            if (list == null) {
                list = (ArrayList)settingsState.first;
                position = settingsState.number;
            }
            final PlayView playView = (PlayView)this.viewFlipper.getChildAt(0);
            final boolean online = this.controller.online;
            final QueueTrack previous = settingsState.previousItem();
            if (online) {
                // Items are loaded only when online; offline, nothing is shown from this result.
                playView.loadItems(true, list, previous, position);
                return;
            }
            playView.getClass();
        }
    }

    @Override
    public final void onServiceError(final int error, final String code) {
        // Service errors use the same base class handling as other failures.
        super.handleError(error, code);
    }
}
