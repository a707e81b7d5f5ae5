/*
 * List panel for the scenes of one category. It builds a header from its SceneCategory and a
 * footer from the shared channel list layout, both inflated against its list view. It implements
 * UiCallback, but only showMessage does anything: it forwards a fixed type 13 and the channel
 * group long-tap menu tag to the listener, whatever arguments it receives. onFinishInflate must
 * run before footerOf or headerOf so that the list view exists as their parent.
 */
package com.galreno.smart.sumahodeusen.view;

import app.channel.MenuItem;
import app.channel.SceneCategory;

import app.ui.UiCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.galreno.smart.sumahodeusen.R;

public class ChannelSceneView extends RelativeLayout implements UiCallback {
    public ListView listView;
    public UiCallback listener;
    public ArrayList scenes;
    /**
     * headerOf reads this field's label and icon resource id, so it must be set before a header is
     * built.
     */
    public SceneCategory sceneInfo;

    public ChannelSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Static access to the private footer and header inflation.
    public static View footerOf(ChannelSceneView view) {
        return view.getFooterView();
    }

    public static View headerOf(ChannelSceneView view) {
        return view.getHeaderView();
    }

    /**
     * Inflated with the list as parent for layout params but not attached to it.
     */
    private View getFooterView() {
        var layoutInflater = LayoutInflater.from(this.getContext());
        return layoutInflater.inflate(R.layout.channel_list_footer, this.listView, false);
    }

    /**
     * sceneInfo must be set before this runs. Its label becomes the header text, and iconResId is used
     * as the image resource id.
     */
    private View getHeaderView() {
        var layoutInflater = LayoutInflater.from(this.getContext());
        var headerView = layoutInflater.inflate(R.layout.channel_scene_header, this.listView, false);
        var genreNameTextView = (TextView)headerView.findViewById(R.id.channel_scene_header_title);
        var iconView = (ImageView)headerView.findViewById(R.id.channel_scene_header_icon);
        genreNameTextView.setText(this.sceneInfo.label);
        iconView.setImageResource(this.sceneInfo.iconResId);
        return headerView;
    }

    /**
     * Returns the same SceneCategory that the header is built from.
     */
    public SceneCategory getSceneCategoryInfo() {
        return this.sceneInfo;
    }

    @Override
    public void closeSearchWord() {
    } // empty method

    @Override
    public void setIcon(String name, String code, ImageView imageView) {}

    @Override
    public void onEditEnd() {
    } // empty method

    @Override
    public void saveMenu(String tag, ArrayList list) {
    } // empty method

    @Override
    public void showMessage(int type, String message) {
        // Both arguments are ignored, and the listener always gets type 13 with the fixed tag.
        UiCallback uiCallback = this.listener;
        if (uiCallback != null) {
            uiCallback.showMessage(13, "DIALOG_FRAGMENT_TAG_CHANNEL_FRAGMENT_CHANNEL_GROUP_LONG_TAP_MENU");
        }
    }

    @Override
    public void searchByWord(String title) {
    } // empty method

    @Override
    public void selectItem(MenuItem group, MenuItem category) {
        // empty method
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Until this runs, listView is null, so headers or footers inflated earlier would get no
        // layout params from it.
        this.listView = (ListView)findViewById(R.id.channel_scene_list);
    }

    @Override
    public void onEditStart() {
    }
}
