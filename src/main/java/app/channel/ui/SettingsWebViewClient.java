/*
 * Drives the error and retry flow of a SettingsWebView. The onReceivedError overloads record that
 * the load failed and which URL to retry. onPageFinished then inflates a retry overlay into the
 * loading container, wires its button to the view's retryClickListener and hides the page.
 * OverlayClickListener clears this same state. HTTP basic-auth challenges are answered with
 * credentials from AppContext, while SSL errors and URL loading keep WebViewClient's default
 * handling.
 */
package app.channel.ui;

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

import app.ui.WebCompat;

import com.galreno.smart.sumahodeusen.R;

import com.galreno.smart.sumahodeusen.view.SettingsWebView;

import app.core.AppContext;

import java.util.HashMap;

public final class SettingsWebViewClient extends WebViewClient
{

    public final SettingsWebView webView;

    public SettingsWebViewClient(SettingsWebView webView)
    {
        super();
        this.webView = webView;
    }

    @Override
    public final void onPageFinished(WebView webview, String url)
    {
        super.onPageFinished(webview, url);
        SettingsWebView settingswebview = webView;
        // The overlay waits for onPageFinished, which also runs after a failed load. The
        // errorContainer null check stops a second overlay being stacked if another page finishes
        // while one is shown.
        if (settingswebview.loadFailed && settingswebview.errorContainer == null)
        {
            LayoutInflater layoutinflater = (LayoutInflater)settingswebview.context.getSystemService("layout_inflater");
            // Passing attachToRoot false takes layout params from loadingContainer without
            // attaching; the view is added explicitly a few lines below.
            settingswebview.errorContainer = (ViewGroup)layoutinflater.inflate(R.layout.web_retry_overlay, settingswebview.loadingContainer, false);
            settingswebview.retryButton = (Button)settingswebview.errorContainer.findViewById(R.id.retry_button);
            settingswebview.retryButton.setOnClickListener(settingswebview.retryClickListener);
            settingswebview.loadingContainer.addView(settingswebview.errorContainer);
            // View.INVISIBLE keeps the WebView's layout space while the overlay covers
            // it. Retry sets it back to VISIBLE.
            settingswebview.webView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This overload sets both fields on every call, with no frame check.
     */
    @Override
    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
    {
        webView.loadFailed = true;
        // The failing URL is kept so that retry reloads exactly that address.
        webView.retryUrl = failingUrl;
    }

    @Override
    public final void onReceivedError(WebView webview, WebResourceRequest webresourcerequest, WebResourceError webresourceerror)
    {
        // This overload fires for subresource failures too; only a failure of the page itself
        // marks it failed and becomes the retry target.
        if (Build.VERSION.SDK_INT >= 23 && webresourcerequest.isForMainFrame())
        {
            WebCompat.handleWebError(webresourceerror);
            webresourcerequest.getUrl().toString();
            SettingsWebView settingswebview = webView;
            settingswebview.loadFailed = true;
            settingswebview.retryUrl = webresourcerequest.getUrl().toString();
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler httpauthhandler, String host, String realm)
    {
        // Every challenge gets the same two map entries, "user" and "pass", whatever the host and
        // realm. A missing key passes null to proceed.
        HashMap hashmap = AppContext.basicAuthCredentials();
        String user = (String)hashmap.get("user");
        String password = (String)hashmap.get("pass");
        httpauthhandler.proceed(user, password);
    }

    @Override
    public final void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror)
    {
        // Delegating keeps WebViewClient's default, which cancels the request rather than
        // proceeding past the certificate error.
        super.onReceivedSslError(webview, sslerrorhandler, sslerror);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        // super returns false, so the WebView loads every link itself instead of handing it to the
        // app.
        return super.shouldOverrideUrlLoading(webview, url);
    }
}
