/*
 * Hosts the main tabbed screen. A bottom radio group switches among four tab fragments: the pickup
 * web page, the channel list, favorites with history, and settings. onCreate builds them in one
 * transaction through the ChannelManager held in fragmentController. The activity registers itself
 * as the controller's listener, so loaded lists, search results, status changes, cover art and
 * errors arrive here and are forwarded to the tab fragment at index 0 to 3, while the thumbnail
 * view and play toggle follow playback. Deep links from the launching intent or a new intent
 * become channel, song and cref values that start playback or open the player screen. onCreate and
 * onResume both need a ready controller with a session id, and without one onResume sends the user
 * to the splash screen.
 */
package com.galreno.smart.sumahodeusen.app;

import app.channel.AccountInfo;
import app.channel.Channel;
import app.channel.DateFolderFilter;
import app.channel.QueueTrack;
import app.channel.MenuItem;
import app.channel.MenuStore;
import app.channel.SceneCategory;
import app.channel.SceneItem;

import app.channel.ui.CheckedChangeListener;
import app.channel.ui.ClickDispatcher;
import app.channel.ui.ItemLongClickHandler;
import app.channel.ui.TrueLongClickListener;

import app.network.UpdateInfo;

import app.bluetooth.ChannelManager;

import app.command.CommandHandler;

import accessibility.AccessibilityDelegate;

import androidx.core.view.ViewCompat;

import app.ui.ActionListener;
import app.ui.BaseActivity;
import app.ui.BaseFragment;
import app.ui.ChannelTabFragment;
import app.ui.ContentFragment;
import app.ui.DisplayMode;
import app.ui.FavoriteChannelFragment;
import app.ui.HomeFragment;
import app.ui.SettingsFragment;
import app.ui.WebPageFragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.view.ThumbnailView;

import app.callback.Callback;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

import androidx.core.content.ContextCompat;

/**
 * Many callbacks below forward to a tab fragment fetched by index and skip the work when that
 * fragment is absent.
 */
public class MainActivity extends BaseActivity implements ActionListener {

    public static final int DEFAULT_MODE = 0;
    public NotificationManager notificationManager;
    /**
     * Holds the tab bookkeeping. first is the FragmentManager and fourth is the tab container.
     * second is the FragmentTransaction opened by ensureFragmentTransaction until
     * commitTransaction. third is the fragment that back presses, dialog results and status
     * changes go to.
     */
    public ChannelManager fragmentController;
    public RelativeLayout tabContainer;
    public RadioGroup tabGroup;
    public ThumbnailView thumbnailView;
    public RelativeLayout thumbnailLayout;
    public ToggleButton playToggle;
    public RelativeLayout overlayLayout;
    public final CheckedChangeListener tabCheckListener = new CheckedChangeListener(1, this);

    @Override
    public final void handleError(int code, String message) {
        // After the base class handles the error, the channel tab and the settings tab are brought
        // in line with the current course state.
        super.handleError(code, message);
        refreshState();
    }

    @Override
    public final void setProgressVisibility(int visibility) {
        // The overlay is null until onCreate finds it, so calls made before then are ignored.
        if (this.overlayLayout != null) {
            this.overlayLayout.setVisibility(visibility);
        }
    }

    public final BaseFragment getFragment(int tabId) {
        // Indexes are 0 for the pickup web page, 1 for the channel tab, 2 for favorites and 3 for
        // settings, matching the fragments onCreate builds; the result can be null when that tab
        // was never built.
        return (BaseFragment) this.fragmentController.getFragmentByTab(tabId);
    }

    /**
     * Returns true when the tab-1 fragment is the type onCreate builds for the opposite course
     * state: a HomeFragment while a course is present, or a ChannelTabFragment while it is missing.
     * Callers take this as the signal to rebuild that tab with showChannelFragment.
     */
    public final boolean isChannelFragmentShown() {
        ContentFragment channelFragment = (ContentFragment) getFragment(1);
        if (!UsenApplication.core.isCourseMissing() && (channelFragment instanceof HomeFragment)) {
            return true;
        }
        if (UsenApplication.core.isCourseMissing() && (channelFragment instanceof ChannelTabFragment)) {
            return true;
        }
        return false;
    }

    public final void handleDeepLink(String deepLink) {
        // cref is filled only in the generic-scheme branch below and stays null when the query has
        // no cref= part.
        String cref = null;
        URI uri = null;
        try {
            // An unparsable link leaves uri null, so scheme is null and neither branch runs.
            uri = new URI(deepLink);
        } catch (URISyntaxException e) {
        }
        String scheme = uri == null ? null : uri.getScheme();
        if ("com.galreno.smart.sumahodeusen".equals(scheme) && "channel_detail".equals(uri.getAuthority())) {
            // As the same link in the app's pages: the player opens on that channel's detail page.
            Uri link = Uri.parse(deepLink);
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("extra_channel_id", link.getQueryParameter("ch"));
            intent.putExtra("s", link.getQueryParameter("s"));
            intent.putExtra("cref", link.getQueryParameter("cref"));
            // ch, s and cref pass through as raw query values and are null when absent; the player
            // is asked for the DETAIL state with play set to false.
            intent.putExtra("play", false);
            intent.putExtra("state", DisplayMode.DETAIL);
            startActivity(intent);
        } else if ("com.galreno.smart.sumahodeusen".equals(scheme)) {
            // The channel code is the text between the parentheses of the query
            String channelCode = null;
            try {
                // A link without a query names no channel.
                String query = Objects.toString(new URI(deepLink).getQuery(), "");
                // For the query (A01)&s=3&cref=top, openIndex is 0 and closeIndex is 4, giving
                // channelCode A01; if either parenthesis is missing, channelCode stays null.
                int openIndex = query.indexOf("(");
                int closeIndex = query.indexOf(")");
                if (!(openIndex == -1 || closeIndex == -1)) {
                    channelCode = query.substring(openIndex + 1, closeIndex);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // One character following "s="
            String songCode = null;
            try {
                String query = Objects.toString(new URI(deepLink).getQuery(), "");
                int songIndex = query.indexOf("s=");
                // The bound keeps one character after s=: in (A01)&s=3&cref=top, songIndex is 6,
                // and 6 + 3 = 9 fits the length 18, giving songCode 3.
                if (songIndex != -1 && songIndex + 3 <= query.length()) {
                    songCode = query.substring(songIndex + 2, songIndex + 3);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            try {
                String query = Objects.toString(new URI(deepLink).getQuery(), "");
                int crefIndex = query.indexOf("cref=");
                if (crefIndex != -1) {
                    // cref is everything after the first cref= up to the end of the query, so in
                    // the example it is top, and any later parameters would be included in it.
                    cref = query.substring(crefIndex + 5);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Offline, the linked channel is always played. Online, playback is stopped and
            // restarted only when the link names a different channel, so a link to the channel
            // already playing changes nothing.
            Channel currentChannel = this.controller.playlistState.currentGroup;
            if (!this.controller.online) {
                this.controller.playChannel(channelCode, songCode, cref);
            } else if (!currentChannel.code.equals(channelCode)) {
                this.controller.sendStopCommand();
                this.controller.playChannel(channelCode, songCode, cref);
            }
        }
    }

    public final void refreshResourceText(int mode) {
        getString(mode);
    }

    public final void updateChannelTitle() {
        // Does nothing before the thumbnail exists or while no channel is current. The title comes
        // from the controller's lookup by channel code, not from the current group object.
        if (this.thumbnailView != null) {
            Channel group = this.controller.playlistState.currentGroup;
            if (group != null) {
                this.thumbnailView.setChannelTitle(this.controller.findChannelOrDefault(group.code).title);
            }
        }
    }

    public final void refreshState() {
        // Called after auth, error and event callbacks, so a change in course state rebuilds the
        // channel tab and the settings tab redraws.
        if (isChannelFragmentShown()) {
            this.fragmentController.showChannelFragment(UsenApplication.core.isCourseMissing());
        }
        // Tab 3 is built as a SettingsFragment in onCreate, which this cast relies on.
        BaseFragment fragment = getFragment(3);
        if (fragment != null) {
            ((SettingsFragment) fragment).refresh();
        }
    }

    public final void setTopBarBackground(boolean hasError) {
        // The top bar drawable is set on the btm1 view. onDataLoaded passes true when an update
        // has not been seen on that tab.
        findViewById(R.id.btm1).setBackgroundResource(hasError ? R.drawable.top_bar_usen_img : R.drawable.top_bar_smart_img);
    }

    /**
     * The ID background is used when bLaunched is true or the account has a nonzero accountDiv. A
     * null account gets the no-ID background unless bLaunched is true.
     */
    public final void updateRadioBackground(boolean bLaunched) {
        AccountInfo account = (AccountInfo) this.controller.authState.first;
        RadioButton radioBtn = (RadioButton) findViewById(R.id.btm3);
        if (bLaunched || (account != null && account.accountDiv != 0)) {
            radioBtn.setBackgroundResource(R.drawable.bg_id);
        } else {
            radioBtn.setBackgroundResource(R.drawable.bg_noid);
        }
    }

    @Override
    public final void onEditEnd() {
        ((Button) this.thumbnailLayout.findViewById(R.id.connect)).setVisibility(View.GONE);
        this.thumbnailView.setVisibility(View.VISIBLE);
    }

    /**
     * Editing swaps the thumbnail for the connect button, and onEditEnd swaps them back.
     */
    @Override
    public final void onEditStart() {
        ((Button) this.thumbnailLayout.findViewById(R.id.connect)).setVisibility(View.VISIBLE);
        this.thumbnailView.setVisibility(View.GONE);
    }

    @Override
    public final void onAuthResult(int result, String error, AccountInfo info) {
        super.onAuthResult(result, error, info);
        // Only result 0 restyles the settings tab's store section as disabled and recolours its
        // version text; other results stop after the base handling.
        if (result == 0) {
            SettingsFragment settingsFragment = (SettingsFragment) getFragment(3);
            if (settingsFragment != null) {
                settingsFragment.styleDisabled(settingsFragment.storeLayout);
                TextView versionText = (TextView) settingsFragment.storeLayout.findViewById(R.id.txtvarion);
                if (versionText != null) {
                    versionText.setTextColor(ContextCompat.getColor(settingsFragment.getContext(), R.color.settings_info_title));
                }
            }
        }
    }

    /**
     * Program lists, channel lists, genre lists and search items all go to the channel tab at
     * index 1, and they are dropped while that tab is absent.
     */
    @Override
    public final void onPlaylistLoaded(SceneItem sceneItem, ArrayList arrayList) {
        ContentFragment channelFragment = (ContentFragment) getFragment(1);
        if (channelFragment != null) {
            channelFragment.showProgramList(sceneItem, arrayList);
        }
    }

    @Override
    public final void onDialogResult(int dialogId, int result) {
        super.onDialogResult(dialogId, result);
        BaseFragment contentFragment;
        // Dialog 1 is the exit confirmation shown by onBackPressed; result 0 tells the controller
        // to finish and closes the activity. Dialogs 2 and 12 end at the base handling; 12 is the
        // id used here for error codes.
        switch (dialogId) {
            case 1:
                if (result == 0) {
                    this.controller.sendFinishCommand();
                    finish();
                    return;
                }
                return;
            case 2:
            case 12:
                return;
            case 13:
                // Dialog 13 reaches the current fragment only on result 0. Any other dialog id
                // reaches it with whatever result it has.
                if (result == 0 && (contentFragment = (BaseFragment) this.fragmentController.third) != null) {
                    contentFragment.onDialogResult(dialogId, result);
                    return;
                }
                return;
            default:
                BaseFragment currentFragment = (BaseFragment) this.fragmentController.third;
                if (currentFragment != null) {
                    currentFragment.onDialogResult(dialogId, result);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onListsLoaded(MenuItem group, MenuItem category, ArrayList list) {
        ContentFragment channelFragment = (ContentFragment) getFragment(1);
        if (channelFragment != null) {
            channelFragment.showChannelLists(group, category, list);
        }
    }

    /**
     * Status 1 marks playback stopped and resets the thumbnail before the title update; status 0
     * marks it playing. Every status, other values included, is passed to the current fragment,
     * which must not be null here.
     */
    @Override
    public final void onStatusChanged(int status) {
        if (status == 1) {
            if (this.thumbnailView != null) {
                this.thumbnailView.reset();
            }
            updateChannelTitle();
            this.playToggle.setChecked(true);
            this.playToggle.setContentDescription(getString(R.string.button_off));
        }
        if (status == 0) {
            this.playToggle.setChecked(false);
            this.playToggle.setContentDescription(getString(R.string.button_on));
        }
        ((BaseFragment) this.fragmentController.third).onPlayerStatusChanged(status);
    }

    /**
     * Stop here, and reset below, both refresh the history list, but only while the favorites tab
     * exists and its history tab is checked.
     */
    @Override
    public final void onStopped() {
        FavoriteChannelFragment favoriteFragment = (FavoriteChannelFragment) getFragment(2);
        if (favoriteFragment != null && favoriteFragment.tabGroup != null && favoriteFragment.tabGroup.getCheckedRadioButtonId() == R.id.tab_history) {
            favoriteFragment.populateHistory();
        }
    }

    @Override
    public final void onSearchResult(ArrayList arrayList, String result, String error) {
        int pos;
        // Result 3 routes to the channel tab and result 2 to favorites; any other value is
        // ignored. The error string and the list go to showList together.
        if ("3".equals(result)) {
            pos = 1;
        } else if (!"2".equals(result)) {
            return;
        } else {
            pos = 2;
        }
        BaseFragment fragment = getFragment(pos);
        if (fragment != null) {
            fragment.showList(error, arrayList);
        }
    }

    /**
     * Codes 3 and 4 show fixed message codes; 1 and 5 show the given string only when it is
     * non-empty. For 0 and 2, an account status of 1 resets the player and restarts the session;
     * info.draftAccountFlag must be numeric because Integer.parseInt throws otherwise. Every branch ends in
     * refreshState.
     */
    @Override
    public final void onErrorDetail(int error, String code, AccountInfo info) {
        switch (error) {
            case 0:
            case 2:
                if (info != null && Integer.parseInt(info.draftAccountFlag) == 1) {
                    ((CommandHandler) ((UsenApplication) getApplication()).bluetoothRemote.first).notifyDisconnected();
                    startConnection();
                }
                refreshState();
                refreshState();
                break;
            case 1:
            case 5:
                if (!(code == null || code.length() == 0)) {
                    showDialog(12, code);
                }
                refreshState();
                break;
            case 3:
                showDialog(12, "AE0003");
                refreshState();
                break;
            case 4:
                showDialog(12, "AE0004");
                refreshState();
                break;
            default:
                refreshState();
                break;
        }
    }

    @Override
    public final void onNamedListLoaded(String name, ArrayList arrayList) {
        ContentFragment channelFragment = (ContentFragment) getFragment(1);
        if (channelFragment != null) {
            channelFragment.showGenreList(name, arrayList);
        }
    }

    @Override
    public final void onError(int error, String code) {
        refreshState();
    }

    @Override
    public final void onBackPressed() {
        // While the remote connection is ready, back is ignored. Otherwise the current fragment
        // gets the first chance, and if it does not consume the press, the exit dialog with id 1
        // is shown. With no current fragment, nothing happens.
        if (((UsenApplication) getApplication().getApplicationContext()).bluetoothRemote.isReady()) {
            return;
        }
        BaseFragment currentFragment = (BaseFragment) this.fragmentController.third;
        if (currentFragment != null && !currentFragment.handleClick()) {
            showDialog(1, (String) null);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        this.tabGroup = (RadioGroup) findViewById(R.id.tabGroup);
        this.thumbnailView = (ThumbnailView) findViewById(R.id.thumbnail);
        this.thumbnailLayout = (RelativeLayout) findViewById(R.id.layout_thumbnail);
        this.playToggle = (ToggleButton) findViewById(R.id.play_toggle);
        this.tabContainer = (RelativeLayout) findViewById(R.id.container);
        this.overlayLayout = (RelativeLayout) findViewById(R.id.layout_overlay);
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The manager starts with no open transaction and no current fragment; only the fragment
        // manager and the container are filled in.
        ChannelManager manager = new ChannelManager(0);
        manager.second = null;
        manager.third = null;
        manager.first = fragmentManager;
        manager.fourth = this.tabContainer;
        this.fragmentController = manager;
        ViewCompat.setAccessibilityDelegate(this.thumbnailLayout, new AccessibilityDelegate(15));
        // Without a ready controller and a session id, no tab fragments are built and no listeners
        // are attached; onResume then sends the user to the splash screen.
        if (this.controller.isReady() && this.controller.hasSessionId()) {
            this.controller.listener = this;
            // Read once, so the channel tab's fragment type and the starting tab below come from
            // the same value.
            boolean isCourseMissing = UsenApplication.core.isCourseMissing();
            // A transaction must be open before the adds below, which cast second to
            // FragmentTransaction. All four adds are committed together by commitTransaction.
            fragmentController.ensureFragmentTransaction();
            Fragment pickupFragment = fragmentController.getFragmentByTab(0);
            ViewGroup container = (ViewGroup) fragmentController.fourth;
            // A fragment already found for the tab is reused. Only a missing one is created, given
            // its listener and empty arguments, and added under its tag.
            if (pickupFragment == null) {
                Fragment newPickupFragment = new WebPageFragment();
                ((WebPageFragment) newPickupFragment).longClickListener = new TrueLongClickListener(2);
                newPickupFragment.setArguments(new Bundle());
                pickupFragment = newPickupFragment;
                ((FragmentTransaction) fragmentController.second).add(container.getId(), pickupFragment, "PICKUP");
            }
            // Each tab fragment starts out of the menu and not user-visible; selectTab below
            // decides which one is shown.
            pickupFragment.setMenuVisibility(false);
            pickupFragment.setUserVisibleHint(false);
            ContentFragment channelFragment = (ContentFragment) fragmentController.getFragmentByTab(1);
            if (channelFragment == null) {
                // With a course present the channel tab gets a ChannelTabFragment; without one it
                // gets a HomeFragment with fragment type 1.
                if (!isCourseMissing) {
                    channelFragment = ChannelTabFragment.newInstance();
                } else {
                    channelFragment = new HomeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("arg_channel_fragment_type", 1);
                    channelFragment.setArguments(bundle);
                }
                ((FragmentTransaction) fragmentController.second).add(container.getId(), channelFragment, "CHANNEL");
            }
            channelFragment.setMenuVisibility(false);
            channelFragment.setUserVisibleHint(false);
            Fragment favoriteFragment = fragmentController.getFragmentByTab(2);
            if (favoriteFragment == null) {
                Fragment newFavoriteFragment = new FavoriteChannelFragment();
                ((FavoriteChannelFragment) newFavoriteFragment).itemClickListener = new Callback(1, newFavoriteFragment);
                ((FavoriteChannelFragment) newFavoriteFragment).longClickListener = new ItemLongClickHandler(1, newFavoriteFragment);
                newFavoriteFragment.setArguments(new Bundle());
                favoriteFragment = newFavoriteFragment;
                ((FragmentTransaction) fragmentController.second).add(container.getId(), favoriteFragment, "FAVORITE");
            }
            favoriteFragment.setMenuVisibility(false);
            favoriteFragment.setUserVisibleHint(false);
            Fragment settingsFragment = fragmentController.getFragmentByTab(3);
            if (settingsFragment == null) {
                Fragment newSettingsFragment = new SettingsFragment();
                ((SettingsFragment) newSettingsFragment).clickListener = new ClickDispatcher(10, newSettingsFragment);
                newSettingsFragment.setArguments(new Bundle());
                settingsFragment = newSettingsFragment;
                ((FragmentTransaction) fragmentController.second).add(container.getId(), settingsFragment, "SETTING");
            }
            settingsFragment.setMenuVisibility(false);
            settingsFragment.setUserVisibleHint(false);
            fragmentController.commitTransaction();
            // With a course present the pickup tab opens first, otherwise the channel tab does.
            if (!isCourseMissing) {
                fragmentController.selectTab(pickupFragment);
            } else {
                fragmentController.selectTab(channelFragment);
            }
            updateChannelTitle();
            Intent intent = getIntent();
            if (intent != null) {
                // The splash and login screens forward the link as one encoded path segment.
                String deepLink = intent.getData() == null ? null : intent.getData().getLastPathSegment();
                if (deepLink != null) {
                    handleDeepLink(deepLink);
                }
                // The switch to btm4 happens only when no course is set. The flag is then cleared
                // so the same intent does not switch tabs again.
                if (intent.getBooleanExtra("isLaunch", false) && UsenApplication.core.isCourseMissing()) {
                    this.tabGroup.check(R.id.btm4);
                    intent.putExtra("isLaunch", false);
                }
                String errorCode = intent.getStringExtra("errorCode");
                // When savedInstanceState is present, as after recreation, the error dialog is not
                // shown again.
                if (!TextUtils.isEmpty(errorCode) && savedInstanceState == null) {
                    showDialog(12, errorCode);
                }
            }
            // The listener is attached only after the launch-time check above, so that
            // programmatic check does not pass through it.
            this.tabGroup.setOnCheckedChangeListener(this.tabCheckListener);
            this.playToggle.setContentDescription(getString(R.string.button_on));
            this.playToggle.setOnClickListener(new ClickDispatcher(8, this));
        }
    }

    @Override
    public final void onDestroy() {
        // Every non-null tab fragment is removed in one transaction before the base teardown; an
        // empty list opens no transaction.
        if (this.fragmentController != null) {
            ArrayList<Fragment> list = this.fragmentController.getTabFragments();
            if (list.size() > 0) {
                this.fragmentController.ensureFragmentTransaction();
                Iterator<Fragment> it = list.iterator();
                while (it.hasNext()) {
                    Fragment fragment = it.next();
                    if (fragment != null) {
                        ((FragmentTransaction) this.fragmentController.second).remove(fragment);
                    }
                }
                this.fragmentController.commitTransaction();
            }
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the menu key on key-down; every other key and action gets default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the action check in onResume, see this
        // intent rather than the launching one.
        setIntent(intent);
        if (intent != null) {
            String deepLink = intent.getData() == null ? null : intent.getData().getLastPathSegment();
            if (deepLink != null) {
                handleDeepLink(deepLink);
            }
        }
    }

    @Override
    public final void onRestart() {
        updateChannelTitle();
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Without a ready controller and a session id, the splash screen opens and this activity
        // finishes; nothing below runs.
        if (!this.controller.isReady() || !this.controller.hasSessionId()) {
            openSplash(null);
            finish();
            return;
        }
        // The restrict notification (2) stays when the activity was opened with the restrict-command
        // action and is cancelled on every other resume.
        if (!"com.galreno.smart.sumahodeusen.action.restrictscommand_act".equals(getIntent().getAction())) {
            this.notificationManager.cancel(2);
        }
        // Online shows the spinning loading indicator, the current title and cover art, and leaves
        // the toggle unchecked with the on description, as status 0 does. Offline checks the
        // toggle with the off description, as status 1 does.
        if (this.controller.online) {
            ThumbnailView thumb = this.thumbnailView;
            thumb.loadingIndicator.setBackgroundResource(R.drawable.icon_rotation);
            thumb.loadingIndicator.setVisibility(View.VISIBLE);
            ((AnimationDrawable) thumb.loadingIndicator.getBackground()).start();
            updateChannelTitle();
            this.thumbnailView.setCoverArt(this.controller.settingsState.currentBitmap());
            this.playToggle.setChecked(false);
            this.playToggle.setContentDescription(getString(R.string.button_on));
        } else {
            this.playToggle.setChecked(true);
            this.playToggle.setContentDescription(getString(R.string.button_off));
        }
        if (isChannelFragmentShown()) {
            this.fragmentController.showChannelFragment(UsenApplication.core.isCourseMissing());
        }
        // The playlist store's dirty flag plays the part of bLaunched, so a dirty store selects
        // the ID background.
        updateRadioBackground(this.controller.playlistState.dirty);
        MenuStore playlistState = this.controller.playlistState;
        if (playlistState != null) {
            // Delete the channel icon folders picked by the date filter
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
            String iconPath = playlistState.context.getFilesDir().getAbsolutePath() + "/channelicon";
            File iconDir = new File(iconPath);
            // A missing icon directory needs no cleanup. When listFiles returns null, as it does
            // for a path that is not a readable directory, the path itself is deleted.
            if (!iconDir.exists()) {
                iconDir.getAbsolutePath();
            } else {
                File[] folders = iconDir.listFiles(new DateFolderFilter(today, 0));
                if (folders == null) {
                    iconDir.delete();
                    iconDir.getAbsolutePath();
                } else {
                    for (File folder : folders) {
                        folder.getAbsolutePath();
                        // A folder's files are deleted first because File.delete fails on a
                        // directory that is not empty.
                        File[] icons = folder.listFiles();
                        if (icons != null) {
                            for (File icon : icons) {
                                icon.getAbsolutePath();
                                icon.delete();
                            }
                        }
                        folder.delete();
                    }
                }
            }
        }
        // Favorites are synced through the network loader with the stored session id on each
        // resume that gets this far.
        if (this.controller.hasSessionId()) {
            String sessionId = this.controller.localStorage.getSessionId();
            this.controller.networkLoader.syncFavoriteChannels(0, sessionId, null);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (!this.controller.isReady() || !this.controller.hasSessionId()) {
            return;
        }
        BaseFragment fragment = null;
        // Maps the checked bottom tab to its fragment index: btm1 to 0, btm4 to 1, btm2 to 2 and
        // btm3 to 3. No checked tab means no fragment and an early return.
        int checkedId = this.tabGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.btm1) {
            fragment = getFragment(0);
        } else if (checkedId == R.id.btm4) {
            fragment = getFragment(1);
        } else if (checkedId == R.id.btm2) {
            fragment = getFragment(2);
        } else if (checkedId == R.id.btm3) {
            fragment = getFragment(3);
        }
        if (fragment == null) {
            return;
        }
        refreshResourceText(fragment.getScreenNameResId());
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus refreshes the title. It also shows the loading spinner while online, or
        // resets the thumbnail while offline.
        if (hasFocus) {
            updateChannelTitle();
            if (this.controller.online) {
                ThumbnailView thumb = this.thumbnailView;
                thumb.loadingIndicator.setBackgroundResource(R.drawable.icon_rotation);
                thumb.loadingIndicator.setVisibility(View.VISIBLE);
                ((AnimationDrawable) thumb.loadingIndicator.getBackground()).start();
            } else {
                this.thumbnailView.reset();
            }
        }
    }

    @Override
    public final void onItemsLoaded(ArrayList music, SceneCategory sceneCategory) {
        ContentFragment channelTabFragment = (ContentFragment) getFragment(1);
        if (channelTabFragment != null) {
            channelTabFragment.showSearchResults(music, sceneCategory);
        }
    }

    @Override
    public final void onToggle(boolean online) {
        // Going online selects the ID background. Going offline leaves the choice to the account's
        // accountDiv.
        updateRadioBackground(online);
    }

    @Override
    public final void onFailure(int accountStatus, String errorMessage) {
        // Status 2 with a draft account flag of 1 shows the fixed code AI0004 under dialog 21 and
        // skips handleError; every other case goes to handleError. The flag must parse as an
        // integer.
        if (accountStatus == 2) {
            AccountInfo account = (AccountInfo) this.controller.authState.first;
            if (account != null && Integer.parseInt(account.draftAccountFlag) == 1) {
                showDialog(21, "AI0004");
                refreshState();
                return;
            }
        }
        handleError(accountStatus, errorMessage);
    }

    @Override
    public final void onRefresh() {
        // Only a FavoriteChannelFragment in tab 2 repopulates its favorites; the instanceof check
        // also skips a null tab.
        BaseFragment fragment = getFragment(2);
        if (fragment instanceof FavoriteChannelFragment) {
            ((FavoriteChannelFragment) fragment).populateFavorites();
        }
    }

    /**
     * Any event, whatever its code or flags, only refreshes the channel and settings tabs.
     */
    @Override
    public final void onEvent(String code, int result, boolean playRequested) {
        refreshState();
    }

    public void thumbnailOnClick(View view) {
        // Opens the player screen in PLAYER mode, naming the current channel when there is one.
        // page_transition replaces the default transition.
        Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
        Channel currentChannel = this.controller.playlistState.currentGroup;
        if (currentChannel != null) {
            intent.putExtra("extra_channel_id", currentChannel.code);
        }
        intent.putExtra("state", DisplayMode.PLAYER);
        startActivity(intent);
        overridePendingTransition(R.anim.page_transition, R.anim.none);
    }

    /**
     * Cover art is applied only when the loaded entry has the same title as the current entry,
     * so an image for a replaced entry is dropped.
     */
    @Override
    public final void onImageLoaded(QueueTrack entry, Bitmap bitmap) {
        if (this.controller.settingsState.currentItem() != null && entry.title == this.controller.settingsState.currentItem().title) {
            this.thumbnailView.setCoverArt(bitmap);
        }
    }

    @Override
    public final void onVisibilityChanged(boolean show) {
        // Showing the loading state selects the no-ID background unless the account's accountDiv
        // is nonzero, and hiding it selects the ID background. Every tab fragment gets the same
        // loading flag.
        updateRadioBackground(!show);
        Iterator<Fragment> it = this.fragmentController.getTabFragments().iterator();
        while (it.hasNext()) {
            ((BaseFragment) it.next()).setLoading(show);
        }
    }

    /**
     * The banner shows only for an update while radio2 is selected, and saveLastUpdate runs only
     * on tab btm1 with info_radio selected. updateSeen ends false exactly when there is an update
     * and btm1 is not checked, or tabGroup is null. An update seen from the btm2 tab gives
     * updateSeen false and setTopBarBackground(true), which selects top_bar_usen_img.
     */
    @Override
    public final void onDataLoaded(UpdateInfo update) {
        boolean updateSeen;
        WebPageFragment fragment = (WebPageFragment) getFragment(0);
        if (fragment != null) {
            // A new update reloads the info page in the pickup fragment's second web view, whether
            // or not the banner checks below can run.
            if (update.updated) {
                fragment.altWebView.loadUrl(fragment.buildInfoUrl());
            }
            MainActivity parentActivity = (MainActivity) fragment.getActivity();
            if (parentActivity != null && fragment.radioGroup != null && fragment.bannerImage != null) {
                fragment.lastUpdate = update.lastUpdate;
                int modeId = fragment.radioGroup.getCheckedRadioButtonId();
                if (parentActivity.tabGroup != null && parentActivity.tabGroup.getCheckedRadioButtonId() == R.id.btm1 && modeId == R.id.info_radio) {
                    fragment.saveLastUpdate();
                }
                fragment.bannerImage.setVisibility(update.updated && modeId == R.id.radio2 ? View.VISIBLE : View.GONE);
                // Example: an update that arrives while tab btm1 and radio2 are checked shows the
                // banner and skips saveLastUpdate, because info_radio is not checked. It sets
                // updateSeen to true, so the top bar keeps top_bar_smart_img.
                if (update.updated && modeId == R.id.radio2 && parentActivity.tabGroup != null && parentActivity.tabGroup.getCheckedRadioButtonId() == R.id.btm1) {
                    updateSeen = true;
                } else {
                    updateSeen = !update.updated || (parentActivity.tabGroup != null && parentActivity.tabGroup.getCheckedRadioButtonId() == R.id.btm1);
                }
                parentActivity.setTopBarBackground(!updateSeen);
            }
        }
    }

    @Override
    public final void onListResult(int position, String stationId, ArrayList list) {
        // The list arguments are ignored; only the cover art is redrawn from the current bitmap.
        this.thumbnailView.setCoverArt(this.controller.settingsState.currentBitmap());
    }

    @Override
    public final void onReset() {
        FavoriteChannelFragment fragment = (FavoriteChannelFragment) getFragment(2);
        if (fragment != null && fragment.tabGroup != null && fragment.tabGroup.getCheckedRadioButtonId() == R.id.tab_history) {
            fragment.populateHistory();
        }
    }

    @Override
    public final void onServiceError(int error, String code) {
        handleError(error, code);
    }
}
