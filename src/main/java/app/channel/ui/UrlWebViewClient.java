package app.channel.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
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

/**
 * One client for two hosts. Mode 0 needs a ChannelDetailView and any other mode a WebPageFragment,
 * or the casts fail.
 */
public final class UrlWebViewClient extends WebViewClient {
    public final Object host;
    public final int mode;

    public UrlWebViewClient(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    /**
     * For channel_detail URLs, builds the detail page URL from ch and the version name and also
     * stores it in the view's channelId. For example, ch=abc with version 1.2 gives a path ending
     * in /abc/1.2/. Other URLs come back unchanged. Only valid in mode 0.
     */
    public String resolveUrl(Uri url) {
        if("channel_detail".equals(url.getAuthority())) {
            String code = url.getQueryParameter("ch");
            ChannelDetailView detailView = (ChannelDetailView)host;
            return detailView.channelId = "https://appweb.streaming.example/u/ch/" + code + "/" + UsenApplication.getVersionName((detailView.getContext())) + "/";
        }
        return url.toString();
    }

    /**
     * Returns true when the URL was handled here and the WebView must not load it itself.
     */
    public final boolean handleUrl(String url) {
        Object w = host;
        switch(mode) {
            case 0:
                // An unparsable URL leaves parsed null and is not treated as start_play.
                URI parsed = null;
                try {
                    parsed = new URI(url);
                }
                catch(URISyntaxException ignored) {
                }
                boolean startPlay = "start_play".equals(parsed == null ? null : parsed.getAuthority());
                ChannelDetailView detailView = (ChannelDetailView)w;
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
                    // mailto links go to a mail app via SENDTO.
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
                    ((PlayerActivity)activity).channelId = channel;
                    activity.toolbar.setTitle(activity.controller.findChannelOrDefault(channel).title);
                    ChannelDetailView child = (ChannelDetailView)activity.viewFlipper.getChildAt(1);
                    String channelId = ((PlayerActivity)activity).channelId;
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
                WebPageFragment fragment = (WebPageFragment)w;
                // Custom-scheme links: start_play plays channel ch with s and cref, while
                // channel_detail opens the player screen in detail state with play=false.
                if("com.galreno.smart.sumahodeusen".equals(uri.getScheme())) {
                    if("start_play".equals(uri.getAuthority())) {
                        String channel = uri.getQueryParameter("ch");
                        String name = uri.getQueryParameter("s");
                        String location = uri.getQueryParameter("cref");
                        fragment.getActivity();
                        PlaybackManager controller = UsenApplication.core;
                        Channel ch2 = controller.findChannelOrDefault(channel);
                        Channel ch1 = controller.playlistState.currentGroup;
                        // Unknown channels are ignored. Asking for the channel already playing
                        // sends nothing. Otherwise any running playback is stopped first.
                        if(ch2 != null) {
                            if(controller.online) {
                                if(ch2.code.equals(ch1.code)) {
                                    return true;
                                }
                                controller.sendStopCommand();
                            }
                            controller.playChannel(channel, name, location);
                        }
                    }
                    else if("channel_detail".equals(uri.getAuthority())) {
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
                    // Links on the app's own web host are loaded by the WebView. All others open
                    // outside the app.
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
    public final void onPageFinished(WebView hostObj, String ch) {
        Object w = host;
        switch(mode) {
            case 0:
                super.onPageFinished(hostObj, ch);
                ChannelDetailView detail = (ChannelDetailView)w;
                // isFavorite is set by onReceivedError. The null check adds the retry overlay only
                // once, and the web view is hidden (INVISIBLE) behind it.
                if(((ChannelDetailView)detail).isFavorite) {
                    if(detail.controlContainer == null) {
                        LayoutInflater layoutInflater = (LayoutInflater)detail.getContext().getSystemService("layout_inflater");
                        detail.controlContainer = ((ViewGroup)layoutInflater.inflate(R.layout.web_retry_overlay, detail.webContainer, false));
                        detail.actionButton = ((Button)((ChannelDetailView)detail).controlContainer.findViewById(R.id.retry_button));
                        detail.actionButton.setOnClickListener(detail.webViewClient);
                        detail.webContainer.addView(detail.controlContainer);
                        detail.webView.setVisibility(4);
                    }
                }
                return;
            default:
                super.onPageFinished(hostObj, ch);
                WebPageFragment fragment = (WebPageFragment)w;
                // The error overlay is added once after updateFlag is set, and skipped while the
                // fragment has no activity. It sits below the toolbar, and both web views are
                // hidden.
                if(fragment.getActivity() != null && fragment.updateFlag && fragment.overlayView == null) {
                    fragment.overlayView = ((ViewGroup)((LayoutInflater)fragment.getActivity().getSystemService
                            ("layout_inflater")).inflate(R.layout.webview_error_overlay, fragment.rootView, false));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                    layoutParams.addRule(3, R.id.toolbar);
                    fragment.rootView.addView(fragment.overlayView, layoutParams);
                    fragment.mainWebView.setVisibility(4);
                    fragment.altWebView.setVisibility(4);
                }
                return;
        }
    }

    @Override
    public final void onReceivedError(WebView hostObj, int errorCode, String url, String ch) {
        Object w = host;
        switch(mode) {
            case 0:
                // The failed URL is resolved and kept for the retry button, and the overlay itself
                // appears in onPageFinished.
                String target = resolveUrl(Uri.parse(ch));
                ChannelDetailView detail = (ChannelDetailView)w;
                ((ChannelDetailView)detail).channelId = target;
                detail.isFavorite = true;
                return;
            default:
                ((WebPageFragment)w).updateFlag = true;
                return;
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView hostObj, HttpAuthHandler handler, String u, String info) {
        switch(mode) {
            case 0:
                // Both modes answer HTTP auth with the same stored basic credentials.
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
    public void onReceivedSslError(WebView hostObj, SslErrorHandler sslError, SslError error) {
        switch(mode) {
            case 0:
                super.onReceivedSslError(hostObj, sslError, error);
                return;
            default:
                super.onReceivedSslError(hostObj, sslError, error);
                return;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView hostObj, String ch) {
        boolean flag;
        Object w = host;
        switch(mode) {
            case 0:
                flag = handleUrl(ch) || super.shouldOverrideUrlLoading(hostObj, ch);
                return flag;
            default:
                if((((WebPageFragment)w).getActivity()) == null || !handleUrl(ch)) {
                    flag = false;
                }
                else {
                    flag = true;
                }
                flag = flag || super.shouldOverrideUrlLoading(hostObj, ch);
                return flag;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView hostObj, WebResourceRequest req) {
        boolean flag;
        Object w = host;
        switch(mode) {
            case 0:
                // URL handling here is limited to API 24 and up. Below that this overload is not
                // delivered, and the String overload handles it.
                flag = (24 > Build.VERSION.SDK_INT || !handleUrl(req.getUrl().toString())) ? false : true;
                flag = flag || super.shouldOverrideUrlLoading(hostObj, req);
                return flag;
            default:
                flag = ((WebPageFragment)w).getActivity() != null && 24 <= Build.VERSION.SDK_INT && handleUrl(req.getUrl().toString());
                flag = flag || super.shouldOverrideUrlLoading(hostObj, req);
                return flag;
        }
    }

    @Override
    public final void onReceivedError(WebView hostObj, WebResourceRequest request, WebResourceError error) {
        Object w = host;
        switch(mode) {
            case 0:
                // This overload is only delivered from API 23. Older systems use the String-based
                // onReceivedError. A failed subresource leaves the page as it is.
                if(23 > Build.VERSION.SDK_INT || !request.isForMainFrame()) {
                    return;
                }
                WebCompat.handleWebError(error);
                String ch = request.getUrl().toString();
                String resolved = resolveUrl(request.getUrl());
                ChannelDetailView detail = (ChannelDetailView)w;
                ((ChannelDetailView)detail).channelId = resolved;
                detail.isFavorite = true;
                return;
            default:
                if(23 > Build.VERSION.SDK_INT || !request.isForMainFrame()) {
                    return;
                }
                WebCompat.handleWebError(error);
                ch = request.getUrl().toString();
                ((WebPageFragment)w).updateFlag = true;
                return;
        }
    }
}
