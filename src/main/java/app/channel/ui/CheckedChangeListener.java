/*
 * Handles radio-group selections for three kinds of owner, chosen by mode: 0 an OffTimerView
 * picking the off-timer length, 1 the MainActivity bottom tab bar, and any other mode a
 * WebPageFragment switching between its two web views. Each branch casts owner to its type, so a
 * mode that does not match the owner throws ClassCastException. The off-timer branch writes the
 * chosen length to the static PlaybackManager.sessionTimeoutMillis and to shared preferences under
 * "off_timer". The tab branch ends by checking the matching tab in the tab group.
 */
package app.channel.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.ui.BaseFragment;
import app.ui.PlaybackManager;
import app.ui.SettingsFragment;
import app.ui.WebPageFragment;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.view.OffTimerView;

import app.core.AppContext;

public final class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * Selects the branch in onCheckedChanged: 0, 1, or any other value.
     */
    public final int mode;
    /**
     * Cast to OffTimerView, MainActivity or WebPageFragment according to mode.
     */
    public final Object owner;

    public CheckedChangeListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int buttonId) {
        switch (this.mode) {
            case 0: {
                OffTimerView offTimerView = (OffTimerView) this.owner;
                PlaybackManager playbackManager = offTimerView.listener.app;

                // While playback is online, it is stopped first and the view is marked active,
                // which suppresses the label refresh below.
                if (playbackManager.online) {
                    playbackManager.sendStopCommand();
                    offTimerView.active = true;
                }

                // Maps the checked button to milliseconds. For example, offtimer_quarter_hour
                // gives 900,000 ms, which is 15 minutes. Any id not listed here, including -1 when
                // the group is cleared, falls to the default of 10,800,000 ms, which is 3 hours.
                switch (buttonId) {
                    case R.id.offtimer_quarter_hour: {
                        PlaybackManager.sessionTimeoutMillis = 900_000L;
                        break;
                    }
                    case R.id.offtimer_one_hour: {
                        PlaybackManager.sessionTimeoutMillis = 3_600_000L;
                        break;
                    }
                    case R.id.offtimer_one_and_half_hour: {
                        PlaybackManager.sessionTimeoutMillis = 5_400_000L;
                        break;
                    }
                    case R.id.offtimer_two_hour: {
                        PlaybackManager.sessionTimeoutMillis = 7_200_000L;
                        break;
                    }
                    case R.id.offtimer_two_and_a_half_hour: {
                        PlaybackManager.sessionTimeoutMillis = 9_000_000L;
                        break;
                    }
                    case R.id.offtimer_half_hour: {
                        PlaybackManager.sessionTimeoutMillis = 1_800_000L;
                        break;
                    }
                    case R.id.offtimer_three_quarters_of_an_hour: {
                        PlaybackManager.sessionTimeoutMillis = 2_700_000L;
                        break;
                    }
                    default: {
                        PlaybackManager.sessionTimeoutMillis = 10_800_000L;
                        break;
                    }
                }
                
                SettingsFragment settings = offTimerView.listener;
                // Reads the value back from the static field, so the stored preference equals the
                // timeout just chosen.
                long timeout = PlaybackManager.sessionTimeoutMillis;
                settings.app.localStorage.owner.getClass();
                SharedPreferences.Editor edit = AppContext.getPreferences().edit();
                edit.putLong("off_timer", timeout);
                edit.apply();

                // The label is refreshed only while active is false. This method sets active but
                // never clears it.
                if (!offTimerView.active) {
                    SettingsFragment listener = offTimerView.listener;
                    listener.refresh();
                    listener.timerText.setText(listener.getTimerLabel());
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.owner;
                // tabButton is always the btm2 radio button; each branch gives it a different
                // background drawable.
                RadioButton tabButton = (RadioButton) activity.findViewById(R.id.btm2);
                // Stays btm1 for any id not listed below, btm1 itself included.
                int checkedId = R.id.btm1;
                // btm3 shows fragment 3, btm2 shows fragment 2, btm4 shows fragment 1, and
                // anything else shows fragment 0.
                switch (buttonId) {
                    case R.id.btm3: {
                        activity.fragmentController.selectTab(activity.getFragment(3));
                        tabButton.setBackgroundResource(R.drawable.tab_bg_right_off);
                        activity.refreshResourceText(activity.getFragment(3).getScreenNameResId());
                        checkedId = R.id.btm3;
                        break;
                    }
                    case R.id.btm2: {
                        PlaybackManager core = activity.controller;
                        // Choosing btm2 first syncs favorite channels using the stored session id,
                        // then shows fragment 2.
                        String storedCode = core.localStorage.getSessionId();
                        core.networkLoader.syncFavoriteChannels(0, storedCode, null);
                        activity.fragmentController.selectTab(activity.getFragment(2));
                        tabButton.setBackgroundResource(R.drawable.tab_bg_off_on);
                        activity.refreshResourceText(activity.getFragment(2).getScreenNameResId());
                        checkedId = R.id.btm2;
                        break;
                    }
                    case R.id.btm4: {
                        activity.fragmentController.selectTab(activity.getFragment(1));
                        tabButton.setBackgroundResource(R.drawable.tab_bg_left_off);
                        activity.refreshResourceText(activity.getFragment(1).getScreenNameResId());
                        checkedId = R.id.btm4;
                        break;
                    }
                    default: {
                        int defaultMode = MainActivity.DEFAULT_MODE;
                        BaseFragment fragment = activity.getFragment(0);
                        activity.fragmentController.selectTab(fragment);
                        tabButton.setBackgroundResource(R.drawable.tab_bg_right_off);
                        // Only a WebPageFragment at index 0 refreshes the title text. When
                        // saveLastUpdate returns true, the top bar background is also set with
                        // false.
                        if (fragment instanceof WebPageFragment) {
                            if (((WebPageFragment) fragment).saveLastUpdate()) {
                                activity.setTopBarBackground(false);
                            }
                            activity.refreshResourceText(activity.getFragment(0).getScreenNameResId());
                        }
                        break;
                    }
                }
                // Checks the tab that matches the branch taken, so an unknown id ends with btm1
                // checked.
                activity.tabGroup.check(checkedId);
                break;
            }
            default: {
                // Acts only if the button with this id is now checked.
                RadioButton radioButton = radioGroup.findViewById(buttonId);
                if (radioButton.isChecked()) {
                    WebPageFragment web = (WebPageFragment) this.owner;
                    MainActivity activity = (MainActivity) web.getActivity();
                    // info_radio shows altWebView and hides mainWebView; any other button does the
                    // reverse.
                    if (buttonId == R.id.info_radio) {
                        web.altWebView.setVisibility(View.VISIBLE);
                        web.mainWebView.setVisibility(View.GONE);

                        // altWebView reloads the info URL when it has no URL yet or the banner
                        // image is still visible, and saveLastUpdate is then called for that
                        // reload.
                        if (TextUtils.isEmpty(web.altWebView.getUrl()) || web.bannerImage.getVisibility() == View.VISIBLE) {
                            web.altWebView.loadUrl(web.buildInfoUrl());
                            web.saveLastUpdate();
                        }
                        if (activity != null) {
                            web.bannerImage.setVisibility(View.GONE);
                            activity.setTopBarBackground(false);
                            activity.refreshResourceText(R.string.menu_top_usen);
                        }
                    } else {
                        web.mainWebView.setVisibility(View.VISIBLE);
                        web.altWebView.setVisibility(View.GONE);

                        // mainWebView loads the top URL only while its URL is still empty, so
                        // later switches keep the page already loaded.
                        if (TextUtils.isEmpty(web.mainWebView.getUrl())) {
                            web.mainWebView.loadUrl(web.buildTopUrl());
                        }
                        if (web.getActivity() != null) {
                            ((MainActivity) web.getActivity()).refreshResourceText(R.string.menu_top_info);
                        }
                    }
                    // Runs after either branch, so every switch removes the overlay.
                    web.removeOverlay();
                }
                break;
            }
        }
    }
}
