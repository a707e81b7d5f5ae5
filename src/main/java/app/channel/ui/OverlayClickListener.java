/*
 * Handles clicks for a SettingsWebView, choosing its action by mode. Mode 0 asks the view's
 * settings listener to hide the web view. Any other mode tears down the retry overlay and reloads
 * the URL that failed. It writes straight into SettingsWebView's fields, clearing the overlay
 * state that SettingsWebViewClient.onPageFinished sets up.
 */
package app.channel.ui;

import android.view.View;

import com.galreno.smart.sumahodeusen.view.SettingsWebView;

public final class OverlayClickListener
    implements android.view.View.OnClickListener
{

    public final int mode;
    public final SettingsWebView webView;

    @Override
    public final void onClick(View view)
    {
        SettingsWebView settingswebview;
        switch (mode)
        {
        case 0:
            settingswebview = webView;
            settingswebview.settingsListener.hideWebView();
            return;

        default:
            settingswebview = webView;
            break;
        }
        // Setting errorContainer back to null matters: onPageFinished only inflates an overlay
        // while it is null.
        settingswebview.loadingContainer.removeView(settingswebview.errorContainer);
        settingswebview.errorContainer = null;
        settingswebview.retryButton.setOnClickListener(null);
        settingswebview.retryButton = null;
        // retryUrl is read here, before it is cleared at the end.
        settingswebview.webView.loadUrl(settingswebview.retryUrl);
        settingswebview.webView.setVisibility(View.VISIBLE);
        // Resetting loadFailed lets a new failure during the reload raise a fresh overlay.
        settingswebview.loadFailed = false;
        settingswebview.retryUrl = null;
    }

    public OverlayClickListener(SettingsWebView webView, int mode)
    {
        this.mode = mode;
        this.webView = webView;
    }
}
