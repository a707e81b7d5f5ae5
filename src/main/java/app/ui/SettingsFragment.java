/*
 * Builds the settings screen from the shared playback controller and stored preferences, and lays
 * web-page overlays over it. bindViews sets each item's text, visibility, style and click
 * listener, and it runs again on view creation, resume and refresh. openWebView adds a web view to
 * the activity's content layout and makes the root view invisible. hideWebView reverses this, so
 * the root view's visibility marks whether an overlay is open. onCreateView must run first,
 * because it sets app and contentLayout, which the other methods read.
 */
package app.ui;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.channel.AccountInfo;
import app.channel.AuthState;
import app.channel.ui.ClickDispatcher;
import app.channel.ui.OverlayClickListener;
import app.channel.ui.SettingsWebViewClient;
import accessibility.AccessibilityDelegate;
import androidx.core.view.ViewCompat;
import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.view.OffTimerView;
import com.galreno.smart.sumahodeusen.view.SettingsWebView;

import androidx.core.content.ContextCompat;
import android.graphics.Insets;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 設定
 */
public final class SettingsFragment extends BaseFragment {

    /**
     * Taken from the activity's layout rather than rootView; overlays are added to it and removed
     * from it.
     */
    public RelativeLayout contentLayout;
    public TextView dateText;
    public TextView timerText;
    /**
     * Timer overlay; hideWebView removes it from contentLayout and sets it to null.
     */
    public OffTimerView timerView;
    public LinearLayout infoLayout;
    public RelativeLayout storeLayout;
    /**
     * Web page overlay built by openWebView and cleared by hideWebView.
     */
    public SettingsWebView settingsWebView;
    /**
     * When set, openWebView pads the top of the overlay toolbar by insets.top.
     */
    public Insets insets;
    public View rootView;
    /**
     * A single listener shared by every clickable settings item; bindViews and styleEnabled attach
     * it.
     */
    public ClickDispatcher clickListener;
    public Toolbar toolbar;
    /**
     * Shared playback controller, set in onCreateView before the first bind.
     */
    public PlaybackManager app;

    @Override
    public final boolean handleClick() {
        return hideWebView();
    }

    @Override
    public final void refresh() {
        bindViews(rootView);
    }

    @Override
    public final void onDialogResult(int dialogId, int selection) {
    }

    @Override
    public final void onPlayerStatusChanged(int status) {
        // Status 1 with an active timer replays the current channel, closes any overlay and updates
        // the label. An inactive timer reapplies its repeat setting instead.
        if (timerView != null && status == 1) {
            if(timerView.active){
                timerView.listener.app.playChannel(timerView.listener.app.playlistState.currentGroup.code, null, null);
                SettingsFragment listener = timerView.listener;
                listener.hideWebView();
                listener.timerText.setText(listener.getTimerLabel());
            }
            else
                timerView.applyRepeat(timerView.repeatEnabled);
        }
        // The timer label is refreshed for every status, whenever the view exists.
        if (timerText != null) {
            timerText.setText(getTimerLabel());
        }
    }

    @Override
    public final int getScreenNameResId() {
        return R.string.menu_settings;
    }

    @Override
    public final void setHeaderButton(Drawable icon, String label, View.OnClickListener listener) {
    }

    @Override
    public final void setTitle(String title, String subtitle) {
    }

    @Override
    public final void showList(String title, ArrayList items) {
    }

    public final String getTimerLabel() {
        // Maps the controller's static session timeout in milliseconds to a label. For example,
        // 5400000 ms is 90 minutes and gives settings_timer_1hr30min; any value outside the seven
        // listed gives an empty string.
        long timeout = PlaybackManager.sessionTimeoutMillis;
        return timeout == 900000L
                ? this.getResources().getString(R.string.settings_timer_15min)
                : (timeout == 1800000L
                ? this.getResources().getString(R.string.settings_timer_30min)
                : (timeout == 2700000L
                ? this.getResources().getString(R.string.settings_timer_45min)
                : (timeout == 3600000L
                ? this.getResources().getString(R.string.settings_timer_1hr)
                : (timeout == 5400000L
                ? this.getResources().getString(R.string.settings_timer_1hr30min)
                : (timeout == 7200000L
                ? this.getResources().getString(R.string.settings_timer_2hr)
                : (timeout == 9000000L
                ? this.getResources().getString(R.string.settings_timer_2hr30min)
                : ""))))));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity();
        // app must be set before bindViews, which reads it straight away.
        app = UsenApplication.core;
        // Looked up in the activity, so overlays live outside this fragment's own inflated view.
        contentLayout = getActivity().findViewById(R.id.scroll_settings_main);
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Closes any open overlay so it is not left in the activity's layout after the fragment
        // detaches.
        hideWebView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        bindViews(rootView);
    }

    @Override
    public final void setLoading(boolean loading) {
        // Only true has an effect: logout is disabled and its description gets the disabled
        // marker. False leaves logout as it is until the next bind.
        if (loading) {
            View logoutView = rootView.findViewById(R.id.logout);
            styleDisabled(logoutView);
            logoutView.setContentDescription(getString(R.string.settings_logout_text) + ",無効");
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the fragment becomes visible, the controller's login sequence is started.
            app.loginWithSequence();
        }
    }

    public final void styleDisabled(View view) {
        // Views without an id are left untouched.
        if (view.getId() == View.NO_ID) return;

        // Only logout and store_layout get their title recoloured to setting_text. Every view with
        // an id then loses its click listener and gets a black background.
        switch (view.getId()) {
            case R.id.logout:
                TextView titleLogout = view.findViewById(R.id.title_logout);
                if (titleLogout != null)
                    titleLogout.setTextColor(ContextCompat.getColor(getContext(), R.color.setting_text));
                break;
            case R.id.store_layout:
                TextView titleStore = (TextView) view.findViewById(R.id.title_payment_store);
                if (titleStore != null)
                    titleStore.setTextColor(ContextCompat.getColor(getContext(), R.color.setting_text));
                break;
        }
        view.setOnClickListener(null);
        view.setBackgroundResource(R.color.black);
    }

    public final void styleEnabled(View view) {
        if (view.getId() == View.NO_ID) return;

        // The default title is title_account in lime_white. title_layout and logout keep
        // lime_white with their own titles, while any other id switches to lime, and store_layout
        // uses title_payment_store. A missing title view only skips the recolouring.
        TextView titleView = (TextView) view.findViewById(R.id.title_account);
        int colorRes = R.color.lime_white;

        if (view.getId() == R.id.title_layout) {
            titleView = (TextView) view.findViewById(R.id.title_charged);
        } else if (view.getId() == R.id.logout) {
            titleView = (TextView) view.findViewById(R.id.title_logout);
        } else {
            colorRes = R.color.lime;
            if (view.getId() == R.id.store_layout) {
                titleView = (TextView) view.findViewById(R.id.title_payment_store);
            }
        }

        if (titleView != null)
            titleView.setTextColor(ContextCompat.getColor(getContext(), colorRes));

        view.setOnClickListener(clickListener);
        view.setBackgroundResource(R.drawable.item_shape_menu);
    }

    public final void bindViews(View view) {
        // Read once per bind from the auth state's first slot.
        final AccountInfo accountInfo = (AccountInfo) app.authState.first;
        this.infoLayout = view.findViewById(R.id.id_number_layout);

        // flag must be empty or a decimal integer, because Integer.parseInt throws
        // NumberFormatException on anything else; several branches below parse it.
        String flag = app.getDraftAccountFlag();
        boolean loggedIn = app.hasSessionId();
        // When logged in with the account check on, the ID row shows the login ID, with the guest
        // label added for a nonzero flag, and info_number is disabled.
        if(loggedIn && app.localStorage.isAccountChecked()) {
            this.infoLayout.setVisibility(View.VISIBLE);
            this.dateText = (TextView) view.findViewById(R.id.info_date);
            if (!TextUtils.isEmpty(flag) && Integer.parseInt(app.getDraftAccountFlag()) != 0)
                this.dateText.setText(app.getLoginId() + getString(R.string.charge_guest));
            else
                this.dateText.setText(app.getLoginId());
            styleDisabled(view.findViewById(R.id.info_number));
        } else {
            // Otherwise the row shows only for an empty flag or flag 1, and its text always ends
            // with the guest label. For example, a logged-out user with flag 0 gets the row
            // hidden.
            if (TextUtils.isEmpty(flag) || Integer.parseInt(flag) == 1) {
                this.infoLayout.setVisibility(View.VISIBLE);
                this.dateText = (TextView) view.findViewById(R.id.info_date);
                this.dateText.setText(app.getLoginId());
                styleDisabled(view.findViewById(R.id.info_number));
                this.dateText.setText(app.getLoginId() + getString(R.string.charge_guest));
            } else {
                infoLayout.setVisibility(View.GONE);
            }
        }

        RelativeLayout lumpPurchaseLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
        // Lump purchase is hidden when accountInfo is null or its account division is 0.
        if (accountInfo == null || accountInfo.accountDiv == 0)
            lumpPurchaseLayout.setVisibility(View.GONE);
        else
            lumpPurchaseLayout.setVisibility(View.VISIBLE);

        this.storeLayout = view.findViewById(R.id.store_layout);
        AuthState state = (AuthState) app.localStorage.settings;
        // storepaymentdisp is read from the preferences in the auth state's first slot. Empty or 0
        // disables the store item, and any other number enables it.
        String paymentDisp = ((AuthState) state).readString(((SharedPreferences) ((AuthState) state).first), "storepaymentdisp");

        if (TextUtils.isEmpty(paymentDisp) || Integer.parseInt(paymentDisp) == 0) // storepaymentdispがfalseの場合
            styleDisabled(view.findViewById(R.id.store_layout));
        else
            styleEnabled(view.findViewById(R.id.store_layout));

        // An empty flag or flag 1 shows the account-setting title, the remote-control button and
        // both divider views. Any other flag switches to the general-settings title and hides all
        // three.
        if (TextUtils.isEmpty(flag) || Integer.parseInt(flag) == 1) {
            ((TextView) view.findViewById(R.id.title_account)).setText(R.string.menu_account_setting);
            ImageView playerControl = (ImageView) view.findViewById(R.id.button_remote_control);
            View viewOne = view.findViewById(R.id.view_one);
            View viewTwo = view.findViewById(R.id.view_two);
            playerControl.setVisibility(View.VISIBLE);
            viewOne.setVisibility(View.VISIBLE);
            viewTwo.setVisibility(View.VISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.title_account)).setText(R.string.menu_general_settings);
            ImageView playerControl = (ImageView) view.findViewById(R.id.button_remote_control);
            View viewOne = view.findViewById(R.id.view_one);
            View viewTwo = view.findViewById(R.id.view_two);
            playerControl.setVisibility(View.GONE);
            viewOne.setVisibility(View.GONE);
            viewTwo.setVisibility(View.GONE);
        }

        if (!loggedIn) {
            styleDisabled(view.findViewById(R.id.logout));
        }

        // timerText is looked up on every bind, as the view may be a new one. Its label is
        // refreshed on every bind.
        timerText = (TextView) view.findViewById(R.id.session_timer);
        timerText.setText(getTimerLabel());
        this.toolbar = view.findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.title);
        toolbarTitle.setText(R.string.title_settings);

        // The version name is shown as text and is also read out through the row's content
        // description.
        String versionName = UsenApplication.getVersionName(this.getActivity());
        ((TextView) view.findViewById(R.id.app_version)).setText(versionName);
        view.findViewById(R.id.app_version_layout).setContentDescription(getString(R.string.settings_app_version) + versionName);

        // Both purchase entries get the shared listener, whatever visibility was set above.
        View purchaseLumpView = view.findViewById(R.id.purchase_lump);
        ClickDispatcher sharedListener = this.clickListener;
        purchaseLumpView.setOnClickListener(sharedListener);
        view.findViewById(R.id.title_layout).setOnClickListener(sharedListener);

        // When logged in, logout is enabled with a plain description; otherwise it is disabled and
        // its description ends with the disabled marker.
        if (loggedIn) {
            View logoutView = view.findViewById(R.id.logout);
            styleEnabled(logoutView);
            logoutView.setContentDescription(getString(R.string.settings_logout_text));
        } else {
            View logoutView = view.findViewById(R.id.logout);
            styleDisabled(logoutView);
            logoutView.setContentDescription(getString(R.string.settings_logout_text) + ",無効");
        }

        // The store setting is read again. A disabled store loses its listener a second time,
        // while an enabled one gets the shared listener, which styleEnabled already gave it.
        AuthState state2 = (AuthState) app.localStorage.settings;
        String paymentDisp2 = state2.readString(((SharedPreferences) (state2).first), "storepaymentdisp");
        if (TextUtils.isEmpty(paymentDisp2) || Integer.parseInt(paymentDisp2) == 0) {
            styleDisabled(view.findViewById(R.id.store_layout));
        } else {
            view.findViewById(R.id.store_layout).setOnClickListener(sharedListener);
        }
        view.findViewById(R.id.session_timer_layout).setOnClickListener(sharedListener);

        // Below Android 12 (API 31) the download settings row is hidden; from that level on it is
        // clickable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            view.findViewById(R.id.download_settings_layout).setVisibility(View.GONE);
        else
            view.findViewById(R.id.download_settings_layout).setOnClickListener(sharedListener);

        view.findViewById(R.id.capability_settings_layout).setOnClickListener(sharedListener);
        view.findViewById(R.id.contract_manage_layout).setOnClickListener(sharedListener);
        view.findViewById(R.id.guide_layout).setOnClickListener(sharedListener);
        view.findViewById(R.id.report_layout).setOnClickListener(sharedListener);
        view.findViewById(R.id.operation_layout).setOnClickListener(sharedListener);
        view.findViewById(R.id.faq_layout).setOnClickListener(sharedListener);

        AccessibilityDelegate toolbarDelegate = new AccessibilityDelegate(9, this);
        ViewCompat.setAccessibilityDelegate(this.toolbar, toolbarDelegate);
    }

    public final boolean hideWebView() {
        // Returns false when there is no root view, or when the root is already visible and so no
        // overlay is open.
        if (rootView == null) return false;

        if (rootView.getVisibility() != View.VISIBLE) {
            // Only one overlay is removed per call, the web view first. The root view is shown
            // again in either case.
            if (settingsWebView != null && settingsWebView.getVisibility() == View.VISIBLE) {
                contentLayout.removeView(settingsWebView);
                settingsWebView = null;
            } else if (timerView != null && timerView.getVisibility() == View.VISIBLE) {
                contentLayout.removeView(timerView);
                timerView = null;
            }

            // Clears the back icon that openWebView put on the fragment toolbar.
            toolbar.setNavigationIcon(null);
            rootView.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }

    public static void openWebView(SettingsFragment fragment, int titleRes, String url) {
        // Inflated against contentLayout for its layout parameters, but not attached until the end
        // of this method.
        fragment.settingsWebView = (SettingsWebView) fragment.getActivity().getLayoutInflater().inflate(R.layout.activity_web_viewx, fragment.contentLayout, false);

        fragment.settingsWebView.webView.setOnLongClickListener(fragment.settingsWebView.longClickListener);
        fragment.settingsWebView.webView.setHapticFeedbackEnabled(false);
        // JavaScript is on, the cache is bypassed so each load fetches the page, and a fixed
        // user-agent string is sent.
        WebSettings webSettings = fragment.settingsWebView.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString("Android Streaming-App-fstweb");
        fragment.settingsWebView.webView.setWebViewClient(new SettingsWebViewClient(fragment.settingsWebView));
        fragment.settingsWebView.webView.loadUrl(url);

        fragment.settingsWebView.toolbar.setTitle(titleRes);
        fragment.settingsWebView.toolbar.setNavigationContentDescription(R.string.details_back_button_description);
        fragment.settingsWebView.toolbar.setNavigationIcon(R.drawable.close);
        // The overlay's close button goes through OverlayClickListener, and setListener links the
        // overlay back to this fragment.
        fragment.settingsWebView.toolbar.setNavigationOnClickListener(new OverlayClickListener(fragment.settingsWebView, 0));
        fragment.settingsWebView.setListener(fragment);

        // Insets are applied only if already known; the overlay toolbar keeps its other padding.
        if (fragment.insets != null) {
            Toolbar overlayToolbar = fragment.settingsWebView.findViewById(R.id.toolbar);
            overlayToolbar.setPadding(overlayToolbar.getPaddingLeft(), fragment.insets.top, overlayToolbar.getPaddingRight(), overlayToolbar.getPaddingBottom());
        }

        fragment.toolbar.setNavigationIcon(R.drawable.ic_back);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        // The overlay fills the width below the toolbar id. Making rootView invisible afterwards
        // is what hideWebView checks to know that an overlay is open.
        fragment.contentLayout.addView(fragment.settingsWebView, layoutParams);
        fragment.rootView.setVisibility(View.INVISIBLE);
    }
}
