package app.channel.ui;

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

import app.ui.WebCompat;

import com.galreno.smart.sumahodeusen.view.SettingsWebView;

import app.core.AppContext;

import java.util.HashMap;

/**
 * Errors are only recorded when they happen. onPageFinished later turns a recorded error into the
 * retry overlay, and OverlayClickListener undoes both.
 */
public final class SettingsWebViewClient extends WebViewClient
{

    public final SettingsWebView webView;

    public SettingsWebViewClient(SettingsWebView settingswebview)
    {
        super();
        webView = settingswebview;
    }

    @Override
    public final void onPageFinished(WebView webview, String s)
    {
        super.onPageFinished(webview, s);
        SettingsWebView settingswebview = webView;
        // The null check stops repeated onPageFinished calls from stacking a second overlay after
        // one failure.
        if (settingswebview.loadFailed && settingswebview.errorContainer == null)
        {
            LayoutInflater layoutinflater = (LayoutInflater)settingswebview.context.getSystemService("layout_inflater");
            settingswebview.errorContainer = (ViewGroup)layoutinflater.inflate(0x7f0a005e, settingswebview.loadingContainer, false);
            settingswebview.retryButton = (Button)settingswebview.errorContainer.findViewById(0x7f080160);
            settingswebview.retryButton.setOnClickListener(settingswebview.retryClickListener);
            settingswebview.loadingContainer.addView(settingswebview.errorContainer);
            // 4 is View.INVISIBLE, which keeps the WebView's layout space while the overlay covers
            // it. Retry sets it back to 0, VISIBLE.
            settingswebview.webView.setVisibility(4);
        }
    }

    @Override
    public final void onReceivedError(WebView webview, int i, String s, String s1)
    {
        int level = SettingsWebView.DEFAULT_FLAG;
        webView.loadFailed = true;
        // s1 is the failing URL, kept so that retry reloads exactly that address.
        webView.retryUrl = s1;
    }

    @Override
    public final void onReceivedError(WebView webview, WebResourceRequest webresourcerequest, WebResourceError webresourceerror)
    {
        // This overload fires for subresource failures too; only a failure of the page itself
        // marks it failed and becomes the retry target.
        if (Build.VERSION.SDK_INT >= 23 && webresourcerequest.isForMainFrame())
        {
            int level = SettingsWebView.DEFAULT_FLAG;
            WebCompat.handleWebError(webresourceerror);
            webresourcerequest.getUrl().toString();
            SettingsWebView settingswebview = webView;
            settingswebview.loadFailed = true;
            settingswebview.retryUrl = webresourcerequest.getUrl().toString();
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler httpauthhandler, String s, String s1)
    {
        // Credentials come from AppContext under the keys user and pass. A missing key passes null
        // to proceed.
        HashMap hashmap = AppContext.basicAuthCredentials();
        s = (String)hashmap.get("user");
        s1 = (String)hashmap.get("pass");
        httpauthhandler.proceed(s, s1);
    }

    @Override
    public final void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror)
    {
        int level = SettingsWebView.DEFAULT_FLAG;
        super.onReceivedSslError(webview, sslerrorhandler, sslerror);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        int level = SettingsWebView.DEFAULT_FLAG;
        return super.shouldOverrideUrlLoading(webview, s);
    }
}
