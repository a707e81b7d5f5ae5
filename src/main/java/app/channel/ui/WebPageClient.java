/*
 * Intercepts navigation, load errors and auth challenges for web views owned by one of three kinds
 * of owner, chosen by mode. handleUrl decides where a link goes: under the app's own scheme it
 * starts playback or shows channel detail, a fixed service host loads inside the view, and any
 * other URL goes to an external app. Both shouldOverrideUrlLoading overloads route through
 * handleUrl. The error callbacks set hasError, and onPageFinished reads it to hide the web view or
 * show an overlay. Basic-auth challenges from one fixed host are answered with credentials from
 * AppContext.
 */
package app.channel.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.channel.Channel;
import app.ui.ChannelTabFragment;
import app.ui.ContentFragment;
import app.ui.DisplayMode;
import app.ui.PlaybackManager;
import app.ui.WebCompat;
import app.ui.WebSliderFragment;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.view.ChannelDetailView;
import com.galreno.smart.sumahodeusen.view.PlayView;

import java.util.HashMap;

import app.core.AppContext;

/**
 * Shared WebViewClient for three owners: mode 0 needs a PlayView, 1 a ChannelTabFragment, and any
 * other mode a WebSliderFragment. In mode 0, errorUrl holds the failing URL string. In the other
 * modes it holds the overlay View once an error page has finished.
 */
public final class WebPageClient extends WebViewClient {
    /**
     * The PlayView constructor always sets 0; the ContentFragment constructor takes the caller's
     * value.
     */
    public final int mode;
    public final Object owner;
    /**
     * Set by the error callbacks and read in onPageFinished; nothing in this class clears it.
     */
    public boolean hasError;
    public Object errorUrl;

    public WebPageClient(PlayView playView) {
        this.mode = 0;
        this.owner = playView;
        this.hasError = false;
        this.errorUrl = null;
    }

    /**
     * hasError and errorUrl keep their Java defaults of false and null.
     */
    public WebPageClient(ContentFragment contentFragment, int mode) {
        this.mode = mode;
        this.owner = contentFragment;
    }

    /**
     * Returns true when the link is dealt with here and the WebView must not load it. Returns
     * false when the WebView should load it itself.
     */
    public final boolean handleUrl(String url) {
        switch (this.mode) {
            case 0: {
                PlayView playView = (PlayView) this.owner;

                Uri uri = Uri.parse(url);
                // In mode 0, only start_play and channel_detail are handled under the app scheme;
                // any other authority returns false, and the WebView tries to load it.
                if ("com.galreno.smart.sumahodeusen".equals(uri.getScheme())) {
                    if ("start_play".equals(uri.getAuthority())) {
                        ((PlayerActivity) playView.callback).openChannel(uri.getQueryParameter("ch"), uri.getQueryParameter("s"), uri.getQueryParameter("cref"));
                        return true;
                    }
                    if (!"channel_detail".equals(uri.getAuthority())) {
                        return false;
                    }
                    // This intent is never started. It only carries the query values through its
                    // extras into the activity's fields, so the same activity switches to its
                    // detail view instead of opening a new screen.
                    Intent intent = new Intent(playView.getContext(), PlayerActivity.class);
                    intent.putExtra("extra_channel_id", uri.getQueryParameter("ch"));
                    intent.putExtra("s", uri.getQueryParameter("s"));
                    intent.putExtra("cref", uri.getQueryParameter("cref"));
                    intent.putExtra("play", false);
                    intent.putExtra("state", DisplayMode.DETAIL);

                    // Switch the player screen over to the channel detail page
                    PlayerActivity activity = (PlayerActivity) playView.callback;
                    Bundle extras = intent.getExtras();
                    activity.channelId = extras.getString("extra_channel_id");
                    activity.songCode = extras.getString("s");
                    activity.channelRef = extras.getString("cref");
                    activity.autoPlay = extras.getBoolean("play", false);
                    activity.state = (DisplayMode) extras.getSerializable("state");
                    activity.toolbar.setTitle(activity.controller.findChannelOrDefault(activity.channelId).title);
                    // Child 1 of the flipper is the detail view. It loads with the current group
                    // code, the online state, whether the channel is contained and whether a
                    // session id exists; showNext then moves to it.
                    ChannelDetailView detailView = (ChannelDetailView) activity.viewFlipper.getChildAt(1);
                    String channelId = activity.channelId;
                    PlaybackManager manager = activity.controller;
                    detailView.load(channelId, manager.playlistState.currentGroup.code, manager.online, manager.containsChannel(channelId), manager.hasSessionId(), activity);
                    activity.viewFlipper.showNext();
                    activity.refreshTitleLabel();
                } else {
                    Uri link = Uri.parse(url);
                    // Links on this host return false so the WebView loads them itself. Every
                    // other link outside the app scheme opens externally and returns true.
                    if (Uri.parse("https://web.service.example").getHost().equals(link.getHost())) {
                        return false;
                    }
                    try {
                        ((PlayerActivity) playView.callback).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link, so it stays unopened.
                        e.printStackTrace();
                    }
                }
                return true;
            }
            case 1: {
                ChannelTabFragment channelFragment = (ChannelTabFragment) this.owner;

                Uri uri = Uri.parse(url);
                // Modes 1 and 2 handle the app scheme the same way. An unknown authority falls
                // through and still returns true, so it is neither loaded nor opened.
                if ("com.galreno.smart.sumahodeusen".equals(uri.getScheme())) {
                    if ("start_play".equals(uri.getAuthority())) {
                        String channelCode = uri.getQueryParameter("ch");
                        String song = uri.getQueryParameter("s");
                        String cref = uri.getQueryParameter("cref");

                        channelFragment.getActivity();
                        PlaybackManager core = UsenApplication.core;
                        Channel foundChannel = core.findChannelOrDefault(channelCode);
                        Channel currentChannel = core.playlistState.currentGroup;
                        // A channel that is not found does nothing. When online and the found
                        // channel's code equals the current group's, playback is left alone.
                        // Otherwise, playback is stopped if online, then playChannel is called
                        // with the channel, song and cref.
                        if (foundChannel != null) {
                            if (core.online) {
                                if (foundChannel.code.equals(currentChannel.code)) {
                                    return true;
                                }
                                core.sendStopCommand();
                            }
                            core.playChannel(channelCode, song, cref);
                        }
                    } else if ("channel_detail".equals(uri.getAuthority())) {
                        Intent intent = new Intent(channelFragment.getActivity().getApplicationContext(), PlayerActivity.class);
                        intent.putExtra("extra_channel_id", uri.getQueryParameter("ch"));
                        intent.putExtra("s", uri.getQueryParameter("s"));
                        intent.putExtra("cref", uri.getQueryParameter("cref"));
                        intent.putExtra("play", false);
                        intent.putExtra("state", DisplayMode.DETAIL);
                        // Unlike mode 0, channel detail here starts a new PlayerActivity through
                        // the intent, with play false and state DETAIL.
                        channelFragment.startActivity(intent);
                    }
                } else {
                    Uri link = Uri.parse(url);
                    if (Uri.parse("https://web.service.example").getHost().equals(link.getHost())) {
                        return false;
                    }
                    try {
                        channelFragment.getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            default: {
                WebSliderFragment sliderFragment = (WebSliderFragment) this.owner;

                Uri uri = Uri.parse(url);
                if ("com.galreno.smart.sumahodeusen".equals(uri.getScheme())) {
                    if ("start_play".equals(uri.getAuthority())) {
                        String channelCode = uri.getQueryParameter("ch");
                        String song = uri.getQueryParameter("s");
                        String cref = uri.getQueryParameter("cref");

                        sliderFragment.getActivity();
                        PlaybackManager core = UsenApplication.core;
                        Channel foundChannel = core.findChannelOrDefault(channelCode);
                        Channel currentChannel = core.playlistState.currentGroup;
                        if (foundChannel != null) {
                            if (core.online) {
                                if (foundChannel.code.equals(currentChannel.code)) {
                                    return true;
                                }
                                core.sendStopCommand();
                            }
                            core.playChannel(channelCode, song, cref);
                        }
                    } else if ("channel_detail".equals(uri.getAuthority())) {
                        Intent intent = new Intent(sliderFragment.getActivity().getApplicationContext(), PlayerActivity.class);
                        intent.putExtra("extra_channel_id", uri.getQueryParameter("ch"));
                        intent.putExtra("s", uri.getQueryParameter("s"));
                        intent.putExtra("cref", uri.getQueryParameter("cref"));
                        intent.putExtra("play", false);
                        intent.putExtra("state", DisplayMode.DETAIL);
                        sliderFragment.startActivity(intent);
                    }
                } else {
                    Uri link = Uri.parse(url);
                    // The slider compares against a different fixed host than the other two modes.
                    if (Uri.parse("https://app.vendor.example").getHost().equals(link.getHost())) {
                        return false;
                    }
                    try {
                        sliderFragment.getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (this.mode) {
            case 0: {
                super.onPageFinished(webView, url);

                PlayView playView = (PlayView) this.owner;
                // Mode 0 hides the view when the finished URL is the one that failed. Otherwise
                // the view is visible only when selectMode is on and listMode is off; for example,
                // selectMode true, listMode false and no error give VISIBLE.
                if (!this.hasError || !url.equals(this.errorUrl)) {
                    if (playView.listMode || !playView.selectMode) {
                        playView.webView.setVisibility(View.GONE);
                    } else {
                        playView.webView.setVisibility(View.VISIBLE);
                    }
                } else {
                    playView.webView.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                super.onPageFinished(webView, url);

                ChannelTabFragment fragment = (ChannelTabFragment) this.owner;
                // Runs only with an attached activity, after an error, and only once. Storing the
                // overlay view in errorUrl makes later finishes skip this block.
                if (!(fragment.getActivity() == null || !this.hasError || this.errorUrl != null)) {
                    this.errorUrl = fragment.getActivity().findViewById(R.id.overlay);
                    ((View) this.errorUrl).setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
                break;
            }
            default: {
                super.onPageFinished(webView, url);

                WebSliderFragment fragment = (WebSliderFragment) this.owner;
                if (!(fragment.getActivity() == null || !this.hasError || this.errorUrl != null)) {
                    this.errorUrl = fragment.getActivity().findViewById(R.id.overlay);
                    ((View) this.errorUrl).setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
            case 0: {
                this.hasError = true;
                this.errorUrl = failingUrl;
                break;
            }
            case 1:
                this.hasError = true;
                break;
            default: {
                this.hasError = true;
                break;
            }
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        // Hosts other than the fixed app host get the default handling, which cancels the request.
        if (!isAppHost(host)) {
            super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
            return;
        }
        switch (this.mode) {
            case 0: {
                HashMap<String, Object> credentials = AppContext.basicAuthCredentials();
                // All three modes answer the same way, using the "user" and "pass" entries of the
                // map; a missing entry is passed as null.
                httpAuthHandler.proceed((String) credentials.get("user"), (String) credentials.get("pass"));
                break;
            }
            case 1: {
                HashMap<String, Object> credentials = AppContext.basicAuthCredentials();
                httpAuthHandler.proceed((String) credentials.get("user"), (String) credentials.get("pass"));
                break;
            }
            default: {
                HashMap<String, Object> credentials = AppContext.basicAuthCredentials();
                httpAuthHandler.proceed((String) credentials.get("user"), (String) credentials.get("pass"));
                break;
            }
        }
    }

    private static boolean isAppHost(String host) {
        // Compares, ignoring case, against the host of a fixed URL; a null host never matches.
        return host != null && host.equalsIgnoreCase(Uri.parse("https://appweb.example").getHost());
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        // Only mode 0 records HTTP errors, for any request including subresources. The page is
        // hidden only if the recorded URL equals the URL that finishes.
        switch (this.mode) {
            case 0:
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                webResourceResponse.getStatusCode();
                webResourceRequest.getUrl().toString();
                this.hasError = true;
                this.errorUrl = webResourceRequest.getUrl().toString();
                break;
            default:
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                break;
        }
    }

    @Override 
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 0: {
                // When handleUrl declines, super decides; its default returns false, so the
                // WebView loads the URL.
                return (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT && handleUrl(webResourceRequest.getUrl().toString()))
                        || super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
            case 1: {
                // Once the fragment is detached, modes 1 and 2 skip handleUrl and leave the choice
                // to super.
                return ((ChannelTabFragment) this.owner).getActivity() != null && Build.VERSION_CODES.N <= Build.VERSION.SDK_INT
                        && handleUrl(webResourceRequest.getUrl().toString()) || super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
            default: {
                return ((WebSliderFragment) this.owner).getActivity() != null && Build.VERSION_CODES.N <= Build.VERSION.SDK_INT
                        && handleUrl(webResourceRequest.getUrl().toString()) || super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
        }
    }

    @Override 
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        switch (this.mode) {
            case 0: {
                // Available from API 23 and called for subresources too. Mode 0 records the URL,
                // while the other modes only set the flag, and only for the page itself.
                if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                    WebCompat.handleWebError(webResourceError);
                    webResourceRequest.getUrl().toString();
                    this.hasError = true;
                    this.errorUrl = webResourceRequest.getUrl().toString();
                }
                break;
            }
            case 1: {
                if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && webResourceRequest.isForMainFrame()) {
                    WebCompat.handleWebError(webResourceError);
                    webResourceRequest.getUrl().toString();
                    this.hasError = true;
                    webResourceRequest.getUrl().toString();
                }
                break;
            }
            default: {
                if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && webResourceRequest.isForMainFrame()) {
                    WebCompat.handleWebError(webResourceError);
                    webResourceRequest.getUrl().toString();
                    this.hasError = true;
                    webResourceRequest.getUrl().toString();
                }
                break;
            }
        }
    }

    @Override 
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (this.mode) {
            case 0:
                // String overload, with the same routing as the request overload except that no
                // API level is checked.
                return handleUrl(url) || super.shouldOverrideUrlLoading(webView, url);
            case 1:
                return ((ChannelTabFragment) this.owner).getActivity() != null && handleUrl(url) || super.shouldOverrideUrlLoading(webView, url);
            default:
                return ((WebSliderFragment) this.owner).getActivity() != null && handleUrl(url) || super.shouldOverrideUrlLoading(webView, url);
        }
    }
}
