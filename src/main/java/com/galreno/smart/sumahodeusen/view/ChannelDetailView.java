/*
 * Channel detail panel that shows a channel's web page in a WebView, with play, stop and favourite
 * controls. onFinishInflate looks up the child views, so load must come after it. load configures
 * the WebView, loads the page for the channel code and the app version, and sets the controls
 * through updateButtons.
 */
package com.galreno.smart.sumahodeusen.view;

import app.channel.ui.ClickDispatcher;
import app.channel.ui.DetailListener;
import app.channel.ui.TrueLongClickListener;
import app.channel.ui.UrlWebViewClient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.R;

public class ChannelDetailView extends RelativeLayout {
   public ViewGroup retryOverlay;
   public Button retryButton;
   public CheckBox favoriteCheckBox;
   public String retryUrl;
   public static final int defaultFlags = 0;
   public final TrueLongClickListener longClickListener = new TrueLongClickListener(0);
   public ImageButton playButton;
   public ImageButton stopButton;
   public ViewGroup webContainer;
   public WebView webView;
   public final ClickDispatcher retryClickListener = new ClickDispatcher(0, this);
   public DetailListener listener;
   public boolean loadFailed;

    public ChannelDetailView(Context context, AttributeSet attrs) {
       super(context, attrs);
    }

   public final void
   load(String code,
           String currentCode,
           boolean playingThis,
           boolean isFavorite,
           boolean hasSession,
           DetailListener listener) {
       var settings = webView.getSettings();
       // JavaScript is enabled and the cache is bypassed, so each load fetches the page from the
       // network.
       settings.setJavaScriptEnabled(true);
       settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
       this.webView.setOnLongClickListener(this.longClickListener);
       // The WebView gets the shared long-click listener, and haptic feedback is turned off.
       this.webView.setHapticFeedbackEnabled(false);
       this.webView.setWebViewClient(new UrlWebViewClient(0, this));
       this.listener = listener;
       UsenApplication.getVersionName(getContext());
       // The path ends with the channel code and then the version name, each followed by a slash.
       // For example, code A01 and version 1.2 end the URL in /A01/1.2/.
       var url = "https://appweb.streaming.example/u/ch/" + code + "/" + UsenApplication.getVersionName(this.getContext()) + "/";
       webView.loadUrl(url);
       // The channel counts as current only when code equals currentCode. code must not be null.
       updateButtons(code.equals(currentCode), playingThis, isFavorite, hasSession);
    }

   /**
    * Without a session, only stop shows and the favourite box stays hidden but
    * keeps its space. Otherwise stop shows only for the current channel while it plays.
    */
   public final void
   updateButtons(boolean isCurrent,
                 boolean playingThis,
                 boolean isFavorite,
                 boolean hasSession)
   {
       if (hasSession == false) {
           this.playButton.setVisibility(View.GONE);
           this.stopButton.setVisibility(View.VISIBLE);
           this.favoriteCheckBox.setVisibility(View.INVISIBLE);
       }
       else {
           if (isCurrent && playingThis) {
               this.playButton.setVisibility(View.GONE);
               this.stopButton.setVisibility(View.VISIBLE);
           }
           else {
               this.playButton.setVisibility(View.VISIBLE);
               this.stopButton.setVisibility(View.GONE);
           }
           this.favoriteCheckBox.setVisibility(View.VISIBLE);
           // The checked state is set only in the session branch. Without a session, the box keeps
           // its previous state while it is invisible.
           this.favoriteCheckBox.setChecked(isFavorite);
       }
   }

   @Override
   public void onFinishInflate() {
       super.onFinishInflate();
       // load and updateButtons use these fields, so they must not run before inflation finishes.
       this.webContainer = (ViewGroup)this.findViewById(R.id.detail_web_container);
       this.webView = (WebView)this.findViewById(R.id.detail_web_view);
       this.playButton = (ImageButton)this.findViewById(R.id.channel_detail_play_button);
       this.stopButton = (ImageButton)this.findViewById(R.id.detail_stop_button);
       this.favoriteCheckBox = (CheckBox)this.findViewById(R.id.detail_favorite_check);
   }
}
