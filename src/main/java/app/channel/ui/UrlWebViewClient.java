/*
 * A WebViewClient serving two hosts chosen by mode: mode 0 casts host to a ChannelDetailView, and
 * any other mode casts it to a WebPageFragment. Link clicks pass through handleUrl, which consumes
 * the app's start_play and channel_detail commands, mail links and links to other hosts, and lets
 * only pages on the app's own web host load in place. Load errors only set flags on the host:
 * retryUrl and loadFailed in mode 0, updateFlag otherwise. onPageFinished, which runs afterwards,
 * reads those flags to add an error or retry overlay and hide the web views. Branch 0 of
 * ClickDispatcher takes that mode-0 overlay down again. HTTP auth challenges are answered with
 * credentials from AppContext in both modes.
 */
package app.channel.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.view.ChannelDetailView;

import app.channel.Channel;
import app.core.AppContext;
import app.ui.DisplayMode;
import app.ui.PlaybackManager;
import app.ui.WebCompat;
import app.ui.WebPageFragment;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Objects;

public final class UrlWebViewClient extends WebViewClient {
    /**
     * A ChannelDetailView in mode 0, a WebPageFragment in any other mode.
     */
    public final Object host;
    public final int mode;

    public UrlWebViewClient(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    /**
     * For channel_detail URLs, builds the detail page URL from ch and the version name and also
     * stores it in the view's retryUrl. For example, ch=abc with version 1.2 gives a path ending
     * in /abc/1.2/. Other URLs come back unchanged. Only valid in mode 0.
     */
    public String resolveUrl(Uri url) {
        if("channel_detail".equals(url.getAuthority())) {
            String code = url.getQueryParameter("ch");
            ChannelDetailView detailView = (ChannelDetailView)host;
            // A URL without ch puts the text null into the path. The assignment stores and returns
            // the same string.
            return detailView.retryUrl = "https://appweb.streaming.example/u/ch/" + code + "/" + UsenApplication.getVersionName((detailView.getContext())) + "/";
        }
        return url.toString();
    }

    /**
     * Returns true when the app has taken care of the URL and the WebView must not load it.
     * Returns false only for pages on the app's own web host, which then load in place.
     */
    public final boolean handleUrl(String url) {
        switch(mode) {
            case 0:
                // If parsing fails, parsed stays null, startPlay is false, and the URL moves on to
                // the later checks.
                URI parsed = null;
                try {
                    parsed = new URI(url);
                }
                catch(URISyntaxException ignored) {
                }
                boolean startPlay = "start_play".equals(parsed == null ? null : parsed.getAuthority());
                ChannelDetailView detailView = (ChannelDetailView)host;
                if(startPlay) {
                    String query;
                    // The channel code is written in parentheses within the query
                    try {
                        String rawQuery = Objects.toString(new URI(url).getQuery(), "");
                        // For example, the query x=(123) yields 123. Without a query or both
                        // parentheses the code is null.
                        int open = rawQuery.indexOf("(");
                        int close = rawQuery.indexOf(")");
                        if(open != -1 && close != -1) {
                            query = rawQuery.substring((open + 1), close);
                        }
                        else {
                            query = null;
                        }
                    }
                    catch(URISyntaxException ex) {
                        ex.printStackTrace();
                        query = null;
                    }

                    ((PlayerActivity)(detailView.listener)).openChannel(query, null, null);
                }
                else if(url.startsWith("mailto:")) {
                    // SENDTO with the mailto URI asks for an app that composes a message to that
                    // address.
                    Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(url));
                    try {
                        ((PlayerActivity)(detailView.listener)).startActivity(intent);
                    }
                    catch(ActivityNotFoundException ex) {
                        // No installed app takes the link, so it stays unopened.
                        ex.printStackTrace();
                    }
                }
                else if("channel_detail".equals(Uri.parse(url).getAuthority())) {
                    String channel = Uri.parse(url).getQueryParameter("ch");
                    PlayerActivity activity = (PlayerActivity)detailView.listener;
                    // Switches the detail screen to the new channel in place. The channel id and
                    // toolbar title are updated before the detail view at flipper index 1 reloads
                    // with the current group, online state, list membership and session presence.
                    activity.channelId = channel;
                    activity.toolbar.setTitle(activity.controller.findChannelOrDefault(channel).title);
                    ChannelDetailView child = (ChannelDetailView)activity.viewFlipper.getChildAt(1);
                    String channelId = activity.channelId;
                    PlaybackManager controller = activity.controller;
                    child.load(channelId, controller.playlistState.currentGroup.code, controller.online, controller.containsChannel(channelId), activity.controller.hasSessionId(), activity);
                }
                else {
                    // Pages on the app's own web host load in the WebView itself.
                    if(Uri.parse("https://appweb.streaming.example").getHost().equals(Uri.parse(url).getHost())) {
                        return false;
                    }
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    try {
                        ((PlayerActivity)(detailView.listener)).startActivity(intent);
                    }
                    catch(ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
                return true;
            default:
                Uri uri = Uri.parse(url);
                WebPageFragment fragment = (WebPageFragment)host;
                // Only URLs using the app's own custom scheme are commands. Any other scheme goes
                // to the host check further down.
                if("com.galreno.smart.sumahodeusen".equals(uri.getScheme())) {
                    if("start_play".equals(uri.getAuthority())) {
                        String channel = uri.getQueryParameter("ch");
                        String name = uri.getQueryParameter("s");
                        String location = uri.getQueryParameter("cref");
                        fragment.getActivity();
                        PlaybackManager controller = UsenApplication.core;
                        Channel requested = controller.findChannelOrDefault(channel);
                        Channel current = controller.playlistState.currentGroup;
                        // Nothing happens for an unknown channel. When online on the same code the
                        // request is ignored. When online on another channel, playback stops first
                        // and then the new channel plays. When offline, the channel plays directly
                        // with s and cref as name and location.
                        if(requested != null) {
                            if(controller.online) {
                                if(requested.code.equals(current.code)) {
                                    return true;
                                }
                                controller.sendStopCommand();
                            }
                            controller.playChannel(channel, name, location);
                        }
                    }
                    else if("channel_detail".equals(uri.getAuthority())) {
                        // Opens the player in DETAIL state for ch without starting playback,
                        // forwarding s and cref as extras. Other command authorities are consumed
                        // without any action.
                        Intent intent = new Intent(fragment.getActivity().getApplicationContext(), PlayerActivity.class);
                        intent.putExtra("extra_channel_id", uri.getQueryParameter("ch"));
                        intent.putExtra("s", uri.getQueryParameter("s"));
                        intent.putExtra("cref", uri.getQueryParameter("cref"));
                        intent.putExtra("play", false);
                        intent.putExtra("state", DisplayMode.DETAIL);
                        fragment.startActivity(intent);
                    }
                }
                else {
                    if(Uri.parse("https://appweb.streaming.example").getHost().equals(Uri.parse(url).getHost())) {
                        return false;
                    }
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    try {
                        fragment.getActivity().startActivity(intent);
                    }
                    catch(ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
                return true;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch(mode) {
            case 0:
                super.onPageFinished(view, url);
                ChannelDetailView detail = (ChannelDetailView)host;
                // loadFailed is set by onReceivedError. The null check adds the retry overlay only
                // once, and the web view is hidden (INVISIBLE) behind it.
                if(detail.loadFailed) {
                    if(detail.retryOverlay == null) {
                        LayoutInflater layoutInflater = (LayoutInflater)detail.getContext().getSystemService("layout_inflater");
                        detail.retryOverlay = ((ViewGroup)layoutInflater.inflate(R.layout.web_retry_overlay, detail.webContainer, false));
                        detail.retryButton = ((Button)detail.retryOverlay.findViewById(R.id.retry_button));
                        detail.retryButton.setOnClickListener(detail.retryClickListener);
                        detail.webContainer.addView(detail.retryOverlay);
                        detail.webView.setVisibility(View.INVISIBLE);
                    }
                }
                return;
            default:
                super.onPageFinished(view, url);
                WebPageFragment fragment = (WebPageFragment)host;
                // The overlay is added only while an activity is attached, an error was flagged
                // and no overlay exists yet. It fills the space below the toolbar, and both web
                // views are hidden behind it; updateFlag is not reset here.
                if(fragment.getActivity() != null && fragment.updateFlag && fragment.overlayView == null) {
                    fragment.overlayView = ((ViewGroup)((LayoutInflater)fragment.getActivity().getSystemService
                            ("layout_inflater")).inflate(R.layout.webview_error_overlay, fragment.rootView, false));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    fragment.rootView.addView(fragment.overlayView, layoutParams);
                    fragment.mainWebView.setVisibility(View.INVISIBLE);
                    fragment.altWebView.setVisibility(View.INVISIBLE);
                }
                return;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch(mode) {
            case 0:
                // A channel_detail URL is rebuilt into the detail page URL, and any other URL is
                // kept as it is. Setting loadFailed lets onPageFinished show the retry overlay.
                String target = resolveUrl(Uri.parse(failingUrl));
                ChannelDetailView detail = (ChannelDetailView)host;
                detail.retryUrl = target;
                detail.loadFailed = true;
                return;
            default:
                ((WebPageFragment)host).updateFlag = true;
                return;
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String hostName, String realm) {
        switch(mode) {
            case 0:
                // Both modes send the same user and pass entries from AppContext. A missing entry
                // is passed on as null.
                HashMap auth = AppContext.basicAuthCredentials();
                handler.proceed((String) auth.get("user"), ((String)auth.get("pass")));
                return;
            default:
                HashMap auth2 = AppContext.basicAuthCredentials();
                handler.proceed((String) auth2.get("user"), ((String)auth2.get("pass")));
                return;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch(mode) {
            case 0:
                // Both modes defer to the platform default, which cancels the load on an SSL
                // error.
                super.onReceivedSslError(view, handler, error);
                return;
            default:
                super.onReceivedSslError(view, handler, error);
                return;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean flag;
        switch(mode) {
            case 0:
                // If handleUrl returns false, the superclass decides, and by default it lets the
                // WebView load the URL.
                flag = handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
                return flag;
            default:
                // With no activity attached, handleUrl is not called and the URL is left to the
                // superclass.
                if((((WebPageFragment)host).getActivity()) == null || !handleUrl(url)) {
                    flag = false;
                }
                else {
                    flag = true;
                }
                flag = flag || super.shouldOverrideUrlLoading(view, url);
                return flag;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
        boolean flag;
        switch(mode) {
            case 0:
                // This overload is delivered only from API 24 (N). The version check keeps
                // handleUrl at that level, and older systems reach it through the String overload.
                flag = (Build.VERSION_CODES.N > Build.VERSION.SDK_INT || !handleUrl(req.getUrl().toString())) ? false : true;
                flag = flag || super.shouldOverrideUrlLoading(view, req);
                return flag;
            default:
                flag = ((WebPageFragment)host).getActivity() != null && Build.VERSION_CODES.N <= Build.VERSION.SDK_INT && handleUrl(req.getUrl().toString());
                flag = flag || super.shouldOverrideUrlLoading(view, req);
                return flag;
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch(mode) {
            case 0:
                // This overload is only delivered from API 23. Older systems use the String-based
                // onReceivedError. A failed subresource leaves the page as it is.
                if(Build.VERSION_CODES.M > Build.VERSION.SDK_INT || !request.isForMainFrame()) {
                    return;
                }
                WebCompat.handleWebError(error);
                String failingUrl = request.getUrl().toString();
                String resolved = resolveUrl(request.getUrl());
                ChannelDetailView detail = (ChannelDetailView)host;
                detail.retryUrl = resolved;
                detail.loadFailed = true;
                return;
            default:
                // Same main-frame and API-level filter as mode 0. Here a failure only sets
                // updateFlag, which onPageFinished then reads.
                if(Build.VERSION_CODES.M > Build.VERSION.SDK_INT || !request.isForMainFrame()) {
                    return;
                }
                WebCompat.handleWebError(error);
                failingUrl = request.getUrl().toString();
                ((WebPageFragment)host).updateFlag = true;
                return;
        }
    }
}
