package com.galreno.smart.sumahodeusen.view;

import app.channel.ui.ClickDispatcher;
import app.channel.ui.DetailListener;
import app.channel.ui.TrueLongClickListener;
import app.channel.ui.UrlWebViewClient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galreno.smart.sumahodeusen.app.UsenApplication;

/**
 * Channel detail page: a WebView with the channel's page plus play, stop and favourite controls.
 */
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

   /**
    * Must run after onFinishInflate, since it uses webView and the buttons. The page URL is the
    * channel code followed by the app version name.
    */
   public final void
   load(String code,
           String channelid,
           boolean playingThis,
           boolean isFavorite,
           boolean onlyStopButtonEnabled,
           DetailListener listener) {
       var settings = webView.getSettings();
       settings.setJavaScriptEnabled(true);
       settings.setCacheMode(2);
       this.webView.setOnLongClickListener(this.longClickListener);
       this.webView.setHapticFeedbackEnabled(false);
       var vc = new UrlWebViewClient(0, this);
       this.webView.setWebViewClient(vc);
       this.listener = listener;
       UsenApplication.getVersionName(getContext());
       var url = "https://appweb.streaming.example/u/ch/" + code + "/" + UsenApplication.getVersionName(this.getContext()) + "/";
       webView.loadUrl(url);
       // The channel counts as current only when code equals channelid. code must not be null.
       updateButtons(code.equals(channelid), playingThis, isFavorite, onlyStopButtonEnabled);
    }

   /**
    * When the fourth argument is false, only stop shows and the favourite box stays hidden but
    * keeps its space. Otherwise stop shows only for the current channel while it plays.
    */
   public final void
   updateButtons(boolean isCurrent,
                 boolean playingThis,
                 boolean isFavorite,
                 boolean hasChannelCode)
   {
       if (hasChannelCode == false) {
           this.playButton.setVisibility(8);
           this.stopButton.setVisibility(0);
           this.favoriteCheckBox.setVisibility(4);
       }
       else {
           if (isCurrent && playingThis) {
               this.playButton.setVisibility(8);
               this.stopButton.setVisibility(0);
           }
           else {
               this.playButton.setVisibility(0);
               this.stopButton.setVisibility(8);
           }
           this.favoriteCheckBox.setVisibility(0);
           this.favoriteCheckBox.setChecked(isFavorite);
       }
   }

   /**
    * Child views stay null until inflation has finished.
    */
   @Override
   public void onFinishInflate() {
       super.onFinishInflate();
       var container = (ViewGroup)this.findViewById(2131230862);
       this.webContainer = container;
       this.webView = (WebView)this.findViewById(2131230860);
       this.playButton = (ImageButton)this.findViewById(2131230822);
       this.stopButton = (ImageButton)this.findViewById(2131230966);
       this.favoriteCheckBox = (CheckBox)this.findViewById(2131230879);
   }
}
