/*
 * Shows a channel thumbnail whose cover art, title and loading indicator are inflated from a
 * layout into this frame. setChannelTitle stores the title and sends message 0 to a handler whose
 * callback is a MessageDispatcher built with this view. The cover art view is dropped on detach
 * and found again on attach.
 */
package com.galreno.smart.sumahodeusen.view;

import app.channel.ui.MessageDispatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galreno.smart.sumahodeusen.R;

/**
 * サムネイルの表示を制御するクラス。
 */
public class ThumbnailView extends FrameLayout {

    public String channelTitle;

    public ImageView coverArt;

    public TextView titleView;

    public ImageView loadingIndicator;

    public final Handler handler;

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Handler(Callback) binds to the looper of the thread that builds the view.
        handler = new Handler(new MessageDispatcher(0, this));
    }

    public final void reset() {

        if (coverArt != null) {
            coverArt.setImageBitmap(null);
        }

        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
            // A null background is allowed, but a background that is not an AnimationDrawable
            // throws ClassCastException here.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingIndicator.getBackground();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            loadingIndicator.setImageBitmap(null);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach let go of coverArt; it is looked up again each time the view is attached.
        coverArt = (ImageView) findViewById(R.id.cover_art);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach coverArt is null until the view is attached again. reset then skips it,
        // but setCoverArt must not be called, because it does not check for null.
        if (coverArt != null) {
            coverArt.setImageBitmap(null);
            coverArt = null;
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        // Inflating with this as the root attaches the layout's children to this view and returns
        // this view, so the lookups search this view's own tree.
        View baseView = inflate(context, R.layout.channel_play_observer, this);
        coverArt = (ImageView) baseView.findViewById(R.id.cover_art);
        titleView = (TextView) baseView.findViewById(R.id.channel_title);
        loadingIndicator = (ImageView) baseView.findViewById(R.id.loading_indicator);
    }

    /**
     * チャンネルのタイトルを設定。
     */
    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
        // The title is only stored here; message 0 defers the work to the handler, on the
        // handler's thread.
        handler.sendEmptyMessage(0);
    }

    /**
     * カバーアートを設定。未指定の場合は既定の画像を表示する。
     */
    public void setCoverArt(Bitmap coverArt) {
        // A null bitmap shows the default channel icon instead.
        if (coverArt != null) {
            this.coverArt.setImageBitmap(coverArt);
        } else {
            this.coverArt.setImageResource(R.drawable.ic_channel);
        }
    }
}
