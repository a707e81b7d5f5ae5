/*
 * Shows one of two server pages in two web views, chosen by a radio group: the info page when
 * info_radio is checked, and the top page otherwise. Each URL carries the app version name and the
 * stored session id, and each showPage call reloads it. On resume, an update-check request is sent
 * with the session id and the last_date saved in the pickup_info preferences. saveLastUpdate
 * writes lastUpdate back to that key. The views are built in onCreateView, so showPage can run
 * only after it.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import accessibility.AccessibilityDelegate;
import app.bluetooth.ChannelManager;
import app.channel.ui.CheckedChangeListener;
import app.channel.ui.ClickDispatcher;
import app.channel.ui.TrueLongClickListener;
import app.channel.ui.UrlWebViewClient;
import app.network.AccountTask;
import app.network.FavoriteChannelApi;
import androidx.core.view.ViewCompat;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * WebView画面.
 */
public final class WebPageFragment extends BaseFragment {

    public ImageView bannerImage;
    public RadioGroup radioGroup;

    /**
     * Shows the top page; it is visible whenever the checked button is not info_radio.
     */
    public WebView mainWebView;
    /**
     * Shows the info page when info_radio is checked.
     */
    public WebView altWebView;
    public ViewGroup rootView;
    /**
     * When set, refresh and onResume remove this view and reload the current page.
     */
    public ViewGroup overlayView;
    /**
     * Reset to false by each removeOverlay call.
     */
    public boolean updateFlag;
    /**
     * Kept across recreation under the last_update key of the saved state, and written to
     * preferences by saveLastUpdate.
     */
    public String lastUpdate;

    /**
     * The same listener is set on both web views.
     */
    public TrueLongClickListener longClickListener;

    @Override
    public final boolean handleClick() {
        return false;
    }

    @Override
    public final void refresh() {
        if (overlayView != null) {
            removeOverlay();
            showPage(radioGroup.getCheckedRadioButtonId());
        }
    }

    @Override
    public final void onPlayerStatusChanged(int status) {
    }

    @Override
    public final int getScreenNameResId() {
        // Before the radio group exists, the news title is reported.
        return radioGroup != null && radioGroup.getCheckedRadioButtonId() == R.id.info_radio
                ? R.string.menu_info
                : R.string.menu_news;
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

    @Override
    public final void onDialogResult(int dialogId, int selection) {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the page for the current radio selection, once onCreateView has built the views.
        showPage(radioGroup.getCheckedRadioButtonId());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_webview, container, false);

        mainWebView = rootView.findViewById(R.id.news_web_view);
        altWebView = rootView.findViewById(R.id.info_web_view);
        mainWebView.setOnLongClickListener(longClickListener);
        altWebView.setOnLongClickListener(longClickListener);
        mainWebView.setHapticFeedbackEnabled(false);
        altWebView.setHapticFeedbackEnabled(false);

        android.webkit.WebSettings mainWebSettings = mainWebView.getSettings();
        android.webkit.WebSettings altWebSettings = altWebView.getSettings();

        // Both views get the same settings: JavaScript on and the cache bypassed.
        mainWebSettings.setJavaScriptEnabled(true);
        altWebSettings.setJavaScriptEnabled(true);
        mainWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        altWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mainWebView.setWebViewClient(new UrlWebViewClient(1, this));
        altWebView.setWebViewClient(new UrlWebViewClient(1, this));

        bannerImage = rootView.findViewById(R.id.news_banner1);
        radioGroup = rootView.findViewById(R.id.web_radio_group);
        radioGroup.setOnCheckedChangeListener(new CheckedChangeListener(2, this));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.title).requestFocus();
        toolbar.findViewById(R.id.reload_button).setOnClickListener( new ClickDispatcher(9, this));

        AccessibilityDelegate toolbarDelegate = new AccessibilityDelegate(12);
        ViewCompat.setAccessibilityDelegate(toolbar, toolbarDelegate);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (overlayView != null) {
            removeOverlay();
            showPage(radioGroup.getCheckedRadioButtonId());
        }
        // The getClass results are discarded. These calls throw NullPointerException when the
        // activity or the loader is null, before any request is built.
        BaseActivity a = (BaseActivity) getActivity();
        a.getClass();
        FavoriteChannelApi loader = UsenApplication.core.networkLoader;
        loader.getClass();
        String sessionId = loader.playbackManager.localStorage.getSessionId();
        // The request always carries sess_id, and it adds last_date only when a non-empty date was
        // saved.
        AccountTask task = new AccountTask(0);
        ChannelManager manager = new ChannelManager();
        task.client = manager;
        manager.second = "api.streaming.example/service/api/checkUpdateInfo.php?";
        task.owner = loader;
        manager.putParam("sess_id", sessionId);
        SharedPreferences prefs = UsenApplication.appContext.getSharedPreferences("pickup_info", Context.MODE_PRIVATE);
        String lastDate = prefs.getString("last_date", null);
        if (!TextUtils.isEmpty(lastDate))
            manager.putParam("last_date", lastDate);
        task.execute();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores lastUpdate so that onViewStateRestored can bring it back.
        outState.putString("last_update", lastUpdate);
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("last_update"))
            lastUpdate = savedInstanceState.getString("last_update");
    }

    @Override
    public final void setLoading(boolean loading) {
        // Any loading state, true or false, reloads the current page.
        showPage(radioGroup.getCheckedRadioButtonId());
    }

    public final String buildInfoUrl() {
        String versionName = UsenApplication.getVersionName(getActivity().getApplicationContext());
        getActivity();
        // The session id is appended as the s_id query value exactly as stored.
        return "https://appweb.streaming.example/u/info/" + versionName + "/?s_id=" + UsenApplication.core.localStorage.getSessionId();
    }

    /**
     * Same form as buildInfoUrl, with top in place of info in the path.
     */
    public final String buildTopUrl() {
        String versionName = UsenApplication.getVersionName(getActivity().getApplicationContext());
        getActivity();
        return "https://appweb.streaming.example/u/top/" + versionName + "/?s_id=" + UsenApplication.core.localStorage.getSessionId();
    }

    public final void removeOverlay() {
        if (overlayView != null) {
            rootView.removeView(overlayView);
            overlayView = null;
        }
        // updateFlag is cleared even when no overlay was present.
        updateFlag = false;
    }

    public final void showPage(int resId) {
        // Any id other than info_radio, including -1 when no button is checked, selects the top
        // page.
        if (resId != R.id.info_radio) {
            altWebView.setVisibility(View.GONE);
            mainWebView.setVisibility(View.VISIBLE);
            mainWebView.loadUrl(buildTopUrl());
        } else {
            altWebView.setVisibility(View.VISIBLE);
            mainWebView.setVisibility(View.GONE);
            altWebView.loadUrl(buildInfoUrl());
            // Only the info branch hides the banner and resets the top bar background, and the
            // reset happens only while an activity is attached.
            bannerImage.setVisibility(View.GONE);
            if (this.getActivity() != null) {
                ((MainActivity) this.getActivity()).setTopBarBackground(false);
            }
        }
    }

    public final boolean saveLastUpdate() {
        // Saves only on the info tab when lastUpdate is non-empty. apply writes asynchronously,
        // and lastUpdate is cleared so the same value is not written twice; onResume later sends
        // it as last_date.
        if (radioGroup != null
                && radioGroup.getCheckedRadioButtonId() == R.id.info_radio
                && !TextUtils.isEmpty(lastUpdate)) {
            SharedPreferences.Editor editor = UsenApplication.appContext.getSharedPreferences("pickup_info", Context.MODE_PRIVATE).edit();
            editor.putString("last_date", lastUpdate);
            editor.apply();
            lastUpdate = null;
            return true;
        } else {
            return false;
        }
    }
}
