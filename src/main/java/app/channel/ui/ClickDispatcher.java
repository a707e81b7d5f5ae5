/*
 * Handles clicks for many unrelated views through one listener class: the type fixed at
 * construction picks a branch of onClick, and that branch casts target to the class it expects. A
 * type paired with the wrong target therefore fails with ClassCastException on the first click,
 * not earlier. Branches 0 to 9 each act on a single host, such as the detail view's retry overlay,
 * the channel list, the logout screen or the play toggle. Type 10 serves the settings screen and
 * switches a second time on the clicked view's id, opening panels or pages or sending a play
 * report. Any type outside 0 to 10 behaves like type 4.
 */
package app.channel.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.LogoutActivity;
import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.view.ChannelDetailView;
import com.galreno.smart.sumahodeusen.view.OffTimerView;

import app.channel.AccountInfo;
import app.channel.AuthState;
import app.channel.Channel;
import app.channel.MenuStore;
import app.core.AppContext;
import app.network.ApiRequest;
import app.network.AuthTask;
import app.bluetooth.ChannelManager;
import app.bluetooth.ChannelRepository;
import app.ui.BaseActivity;
import app.ui.ChannelListAdapter;
import app.ui.DisplayMode;
import app.ui.FavoriteChannelFragment;
import app.ui.PlaybackManager;
import app.ui.UiCallback;
import app.ui.SettingsFragment;
import app.ui.WebPageFragment;
import widget.SearchPanel;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Selects the branch of onClick and cannot change afterwards, since the field is final.
     */
    public final int type;
    /**
     * The object the selected branch acts on. Its runtime class must match what that branch casts
     * it to, for example a ChannelListAdapter for type 5 or a SettingsFragment for type 10.
     */
    public final Object target;

    /**
     * Shortcut for the SearchPanel branch, so type is always 3 here. The toolbar field is
     * dereferenced, so a panel whose toolbar is null throws NullPointerException during
     * construction.
     */
    public ClickDispatcher(SearchPanel target) {
        this.type = 3;
        this.target = target;
        target.toolbar.getContext();
    }

    /**
     * Nothing here ties type to target. A mismatch only shows up as a ClassCastException when a
     * click arrives.
     */
    public ClickDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        Object target = this.target;
        switch(type) {
            case 0:
                ChannelDetailView detailView = (ChannelDetailView)target;
                // Removes the retry overlay added after a failed load, unhooks its button, shows
                // the web view again and reloads the URL kept in retryUrl. Clearing loadFailed
                // and retryUrl lets the next failure rebuild the overlay.
                detailView.webContainer.removeView(detailView.retryOverlay);
                detailView.retryOverlay = null;
                detailView.retryButton.setOnClickListener(null);
                detailView.retryButton = null;
                // retryUrl must be read here, before it is set to null below.
                detailView.webView.loadUrl(detailView.retryUrl);
                detailView.webView.setVisibility(View.VISIBLE);
                detailView.loadFailed = false;
                detailView.retryUrl = null;
                break;
            case 1:
                OffTimerView timerView = (OffTimerView)target;
                (timerView.callback).hideWebView();
                break;
            case 2:
                // Collapses the toolbar's expanded action view, if one is expanded.
                ((Toolbar)target).collapseActionView();
                break;
            case 3:
                SearchPanel searchPanel = (SearchPanel)target;
                if(searchPanel.windowCallback != null) {
                    searchPanel.getClass();
                }
                break;
            case 4:
                (((UiCallback)target)).showMessage(16, "DIALOG_FRAGMENT_TAG_SEARCH_HISTORY_CLEAR_MENU");
                break;
            case 5:
                // The channel is attached to the clicked row as a view tag. A row without that tag
                // yields null, and reading its title below throws NullPointerException.
                Channel channel = (Channel)v.getTag(R.string.tag_key_channel);
                String title = channel.title;
                ArrayAdapter adapter = (ChannelListAdapter)target;
                // A row whose title equals the localized title_temporarily_not_listening string
                // does nothing. Any other row opens the player in DETAIL mode for that channel's
                // code.
                if(!title.equals(adapter.getContext().getString(R.string.title_temporarily_not_listening))) {
                    // Starting an activity from a context that is not an activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(adapter.getContext(), PlayerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("state", DisplayMode.DETAIL);
                    intent.putExtra("extra_channel_id", channel.code);
                    adapter.getContext().startActivity(intent);
                }
                break;
            case 6:
                ((FavoriteChannelFragment)target).showDialog(15, "DIALOG_FRAGMENT_TAG_HISTORY_CLEAR_MENU");
                break;
            case 7:
                // Only the confirm button acts, so any other view wired to this listener is
                // ignored. The dialog is shown before clearAccount runs.
                if(v.getId() == R.id.logout_confirm_button) {
                    BaseActivity activity = ((LogoutActivity)target);
                    activity.showDialog(0, (String) null);
                    activity.controller.clearAccount();
                }
                break;
            case 8:
                if(v.getId() == R.id.play_toggle) {
                    // A ToggleButton has already flipped its state when onClick runs, so checked
                    // holds the new state: checked means stop and unchecked means play.
                    boolean checked = ((ToggleButton)v).isChecked();
                    MainActivity mainActivity = ((MainActivity)target);
                    if(checked) {
                        // Stop is sent only while online. A switch to checked while offline sends
                        // nothing and leaves the content description as it was.
                        if(mainActivity.controller.online) {
                            mainActivity.showDialog(0, (String) null);
                            mainActivity.controller.sendStopCommand();
                            // The content description changes only after a command has been sent,
                            // so it follows playback rather than the raw toggle state.
                            mainActivity.playToggle.setContentDescription(mainActivity.getString(R.string.button_off));
                        }
                    }
                    else {
                        PlaybackManager controller = mainActivity.controller;
                        // Play is sent only while offline. It uses the code of the playlist
                        // state's current group and passes null for the two remaining arguments.
                        if(!controller.online) {
                            controller.playChannel(controller.playlistState.currentGroup.code, null, null);
                            mainActivity.playToggle.setContentDescription(mainActivity.getString(R.string.button_on));
                        }
                    }
                }
                break;
            case 9:
                WebPageFragment fragment = (WebPageFragment)target;
                // Shows the page for the radio button that is checked now, then removes the
                // fragment's overlay.
                fragment.showPage(fragment.radioGroup.getCheckedRadioButtonId());
                fragment.removeOverlay();
                break;
            case 10:
                // Views without an id are ignored before any cast or lookup takes place.
                if(v.getId() == View.NO_ID) {
                    return;
                }
                SettingsFragment settingsFragment = (SettingsFragment)target;
                // Read once for every id below and may be null. Only title_layout and store_layout
                // check it.
                AccountInfo accountInfo = (AccountInfo)settingsFragment.app.authState.first;
                switch(v.getId()) {
                    case R.id.download_settings_layout: {
                        // The three Bluetooth permissions exist only from API 31 (S), so older
                        // systems request nothing here. When no rationale is due, a dialog is
                        // shown instead.
                        if(settingsFragment.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_ADVERTISE)) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                String[] permissionArray = new String[]{Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
                                settingsFragment.requestPermissions(permissionArray, 0);
                            }
                            break;
                        }
                        // Otherwise the hosting activity shows dialog 12 with tag AI0005, and no
                        // permission request is made.
                        BaseActivity baseActivity = (BaseActivity)settingsFragment.getActivity();
                        baseActivity.getClass();
                        baseActivity.showDialog(12, "AI0005");
                        break;
                    }
                    case R.id.session_timer_layout: {
                        // contentLayout is passed only to supply layout params, with attach false.
                        // The panel is added explicitly below with its own params, and the
                        // fragment becomes its listener.
                        settingsFragment.timerView = ((OffTimerView)settingsFragment.getActivity().getLayoutInflater().inflate(R.layout.off_timer_panel, settingsFragment.contentLayout, false));
                        settingsFragment.timerView.setListener(settingsFragment);
                        OffTimerView offTimerView = settingsFragment.timerView;
                        ((ChannelManager)settingsFragment.app.localStorage.owner).getClass();
                        // The repeat switch takes the stored repeat_timer value, or true when none
                        // has ever been stored.
                        offTimerView.applyRepeat(AppContext.getPreferences().getBoolean("repeat_timer", true));
                        // insets is set only once they have been recorded. When present, their top
                        // value becomes the panel toolbar's top padding, and its other padding is
                        // kept.
                        if(settingsFragment.insets != null) {
                            Toolbar view = (Toolbar)settingsFragment.timerView.findViewById(R.id.toolbar);
                            view.setPadding(view.getPaddingLeft(), settingsFragment.insets.top, view.getPaddingRight(), view.getPaddingBottom());
                        }

                        // The fragment's own toolbar shows a back icon while the timer panel is
                        // open.
                        settingsFragment.toolbar.setNavigationIcon(R.drawable.ic_back);
                        // Full width, wrap height, and rule BELOW places it under the view
                        // with the toolbar id.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                        settingsFragment.contentLayout.addView(settingsFragment.timerView, layoutParams);
                        // The settings content is hidden (INVISIBLE) while the timer panel is
                        // shown.
                        settingsFragment.rootView.setVisibility(View.INVISIBLE);
                        UsenApplication application = (UsenApplication)settingsFragment.getActivity().getApplication();
                        settingsFragment.getString(R.string.screen_name_off_timer);
                        application.getClass();
                        break;
                    }
                    case R.id.report_layout: {
                        // Builds a play report from the repository: the play log as JSON, the
                        // session id and the channel database version, along with values taken
                        // from the controller.
                        PlaybackManager controller = ((BaseActivity)settingsFragment.getActivity()).controller;
                        ChannelRepository repository = controller.localStorage;
                        String logString = repository.buildPlayLogJson();
                        String sessionId = repository.getSessionId();
                        String id;
                        // The session id is only sent when the stored id matches this device
                        if(((SharedPreferences)((AuthState)repository.settings).first).getString("sequential_id", "").equals(PlaybackManager.md5(Settings.Secure.getString(controller.appContext.getContentResolver(), "android_id")))) {
                            id = sessionId;
                        }
                        else {
                            id = "";
                        }

                        // Argument order is id, null, channel DB version, app version, current
                        // group code, play log, request sequence, SDK level, null, null. The task
                        // runs asynchronously with the single value 7.
                        ApiRequest request = new ApiRequest(id, null, repository.getChannelDbVersion(), (controller.networkLoader).getAppVersion(), controller.playlistState.currentGroup.code, logString, controller.requestSeq, Build.VERSION.SDK_INT, null, null);
                        new AuthTask(controller.networkLoader, request, false).execute(new Integer[]{7});
                        break;
                    }
                    case R.id.faq_layout: {
                        // Each external page in this switch opens through ACTION_VIEW without a
                        // catch, so on a device with no matching app an ActivityNotFoundException
                        // propagates out of onClick.
                        Uri src = Uri.parse("http://info.example/faq/?utm_source=appli&utm_medium=andrd_setting_faq&utm_campaign=linkclick_appli");
                        Intent intent = new Intent("android.intent.action.VIEW", src);
                        // FLAG_ACTIVITY_REORDER_TO_FRONT: an existing instance of
                        // the target activity is brought forward instead of started again.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settingsFragment.startActivity(intent);
                        break;
                    }
                    case R.id.capability_settings_layout: {
                        SettingsFragment.openWebView(settingsFragment, R.string.title_copyright, "https://appweb.example/u/copy/android/");
                        UsenApplication application = (UsenApplication)settingsFragment.getActivity().getApplication();
                        settingsFragment.getString(R.string.screen_name_copyright);
                        application.getClass();
                        break;
                    }
                    case R.id.operation_layout: {
                        PlaybackManager manager = settingsFragment.app;
                        MenuStore state = manager.playlistState;
                        // Stop is only sent while online, and stopRequested is set with it, before
                        // the finish command is sent.
                        if(manager.online) {
                            manager.sendStopCommand();
                            state.stopRequested = true;
                        }
                        // The finish command is sent whether or not playback was online.
                        settingsFragment.app.sendFinishCommand();
                        break;
                    }
                    case R.id.logout: {
                        settingsFragment.startActivity(new Intent(settingsFragment.getActivity().getApplicationContext(), LogoutActivity.class));
                        break;
                    }
                    case R.id.guide_layout: {
                        Uri src = Uri.parse("http://info.example/manual/?utm_source=appli&utm_medium=andrd_setting_mnul&utm_campaign=linkclick_appli");
                        Intent intent = new Intent("android.intent.action.VIEW", src);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settingsFragment.startActivity(intent);
                        break;
                    }
                    case R.id.title_layout: {
                        // Without account info, the generic login page opens. draftAccountFlag 1 opens
                        // registration with accountId as the d parameter. Any other type opens
                        // the login page with accountDiv in the path. A non-numeric draftAccountFlag throws
                        // NumberFormatException.
                        if(accountInfo != null) {
                            // accountDiv comes from authState.first again, the same source as
                            // accountInfo, so both describe the same account.
                            int authorizeFlag = (((AccountInfo)settingsFragment.app.authState.first)).accountDiv;
                            if(Integer.parseInt(accountInfo.draftAccountFlag) == 1) {
                                // For example, accountId 42 appends ?d=42. The result is parsed
                                // and turned back into a string, then shown in the in-app web view
                                // rather than an external app.
                                SettingsFragment.openWebView(settingsFragment, R.string.title_registration, Uri.parse("https://mypage.example/registers/official_regist" + "?d=" + accountInfo.accountId).toString());
                                UsenApplication application = (UsenApplication)settingsFragment.getActivity().getApplication();
                                settingsFragment.getString(R.string.screen_name_registration);
                                application.getClass();
                                break;
                            }
                            // For example, accountDiv 3 becomes the path segment ahead of the
                            // tracking query. This page opens outside the app.
                            Uri src = Uri.parse("https://mypage.example/logins/ap/" + authorizeFlag + "?utm_source=appli&utm_medium=andrd_setting_mypg&utm_campaign=linkclick_appli");
                            Intent intent = new Intent("android.intent.action.VIEW", src);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            settingsFragment.startActivity(intent);
                            break;
                        }
                        // Same login page, but without an account segment in the path.
                        Uri src = Uri.parse("https://mypage.example/logins/ap/?utm_source=appli&utm_medium=andrd_setting_mypg&utm_campaign=linkclick_appli");
                        Intent intent = new Intent("android.intent.action.VIEW", src);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settingsFragment.startActivity(intent);
                        break;
                    }
                    case R.id.store_layout: {
                        // Without account info this item does nothing, and onClick returns at
                        // once.
                        if(accountInfo == null) {
                            return;
                        }
                        // registmail is appended to the query exactly as stored.
                        Uri src = Uri.parse("http://info.example/extredirect/?registmail=" + accountInfo.registmail);
                        Intent intent = new Intent("android.intent.action.VIEW", src);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settingsFragment.startActivity(intent);
                        break;
                    }
                    case R.id.purchase_lump: {
                        // Opens a fixed legal page externally. No account data is added to it.
                        Uri src = Uri.parse("https://corp.example/legal/privacy");
                        Intent intent = new Intent("android.intent.action.VIEW", src);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settingsFragment.startActivity(intent);
                        break;
                    }
                    case R.id.contract_manage_layout: {
                        // Contract management page, opened externally like the other fixed pages.
                        Uri src = Uri.parse("http://info.example/contract/?utm_source=appli&utm_medium=andrd_setting_cntrct&utm_campaign=linkclick_appli");
                        Intent intent = new Intent("android.intent.action.VIEW", src);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        settingsFragment.startActivity(intent);
                        break;
                    }
                }
                break;
            // Any other type must target a UiCallback.
            default:
                ((UiCallback)target).showMessage(16, "DIALOG_FRAGMENT_TAG_SEARCH_HISTORY_CLEAR_MENU");
                break;
        }
    }
}
