/*
 * List panel for scene categories that implements UiCallback but acts only on showMessage. It
 * forwards that call to its listener with a fixed type 13 and the channel group long-tap menu tag,
 * whatever arguments it receives. The other callbacks do nothing. onFinishInflate finds the list
 * view, and footerOf inflates the shared channel list footer for that list.
 */
package com.galreno.smart.sumahodeusen.view;

import app.channel.MenuItem;

import app.ui.UiCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.galreno.smart.sumahodeusen.R;

public class ChannelSceneCategoryView extends RelativeLayout implements UiCallback {
   public ListView listView;
   public UiCallback listener;

   @Override
   public void onFinishInflate() {
      super.onFinishInflate();
      this.listView = (ListView)this.findViewById(R.id.channel_scene_category_list);
   }

   public ChannelSceneCategoryView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   // Static access to the private footer inflation.
   public static View footerOf(ChannelSceneCategoryView view) {
      return view.getFooterView();
   }

   /**
    * Inflated with the list as parent for layout params but not attached. If the list has not been
    * found yet, the root is null and no layout params are generated.
    */
   private View getFooterView() {
      var layoutInflater = LayoutInflater.from(this.getContext());
      return layoutInflater.inflate(R.layout.channel_list_footer, this.listView, false);
   }

   @Override
   public void closeSearchWord() {
   } // empty method

   @Override
   public void onEditEnd() {} // empty method

   @Override
   public void onEditStart() {
   } // empty method

   @Override
   public void setIcon(String name, String code, ImageView imageView) {}

   @Override
   public void saveMenu(String tag, ArrayList list) {
   } // empty method

   /**
    * Both arguments are ignored, and the listener always gets type 13 with the fixed tag.
    */
   @Override
   public void showMessage(int type, String message) {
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
   } // empty method
}
