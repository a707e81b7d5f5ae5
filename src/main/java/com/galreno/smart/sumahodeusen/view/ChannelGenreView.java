/*
 * Sortable list of one channel group's entries, with a footer row. It lets the user drag rows to
 * reorder them and forwards edit, save and menu events to a UiCallback listener. setChannelGroup
 * must run after onFinishInflate has found the list. It keeps the original list and gives the
 * adapter a copy, so refresh can undo any reordering. When scrolling stops, each visible row whose
 * logo tags do not match its item is passed to the listener's setIcon to load its logo.
 */
package com.galreno.smart.sumahodeusen.view;

import app.channel.MenuItem;

import app.channel.ui.ChannelDragHandler;
import app.channel.ui.ChannelGenreAdapter;
import app.channel.ui.ChannelGenreViewHolder;
import app.channel.ui.ItemLongClickHandler;

import app.ui.UiCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.galreno.smart.sumahodeusen.R;

public class ChannelGenreView extends RelativeLayout implements AbsListView.OnScrollListener, UiCallback {
   public SortableListView listView;
   public String groupName;
   public List originalList;
   public List currentList;
   /**
    * Starts idle. Icons are checked only once scrolling reaches the idle state.
    */
   public int scrollState = SCROLL_STATE_IDLE;
   /**
    * refresh sets this back to -1.
    */
   public int dragPosition = -1;
   public UiCallback listener;

   public ChannelGenreView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   // Static access to the private footer inflation.
   public static View footerOf(ChannelGenreView view) {
      return view.getFooterView();
   }

   /**
    * Inflated with the list as parent so it gets the list's layout params, but it is not attached
    * (attachToRoot is false).
    */
   private View getFooterView() {
      var layoutInflater = LayoutInflater.from(this.getContext());
      return layoutInflater.inflate(R.layout.channel_list_footer, this.listView, false);
   }

   @Override
   public void closeSearchWord() {
   } // empty method

   @Override
   public void setIcon(String name, String code, ImageView imageView) {}

   /**
    * Copies the list and appends a footer MenuItem as the last row, so 3 channels give 4 rows.
    * The adapter works on the second copy, which lets refresh restore the original order.
    */
   public void setChannelGroup(String groupCode, List list, UiCallback listener, AdapterView.OnItemClickListener itemClickListener) {
      this.groupName = groupCode;
      this.listener = listener;
      this.originalList = new ArrayList(list);
      var footer = new MenuItem();
      footer.footer = true;
      this.originalList.add(footer);
      this.currentList = new ArrayList(this.originalList);
      var adapter = new ChannelGenreAdapter(this, this.getContext(), this.currentList);
      // The listeners are attached after the adapter is set. The long-click handler keeps the
      // listener passed in here.
      this.listView.setSortable(true);
      this.listView.setAdapter(adapter);
      this.listView.setOnScrollListener(this);
      this.listView.setOnItemClickListener(itemClickListener);
      this.listView.setOnItemLongClickListener(new ItemLongClickHandler(0, this.listener));
      this.listView.setDragListener(new ChannelDragHandler(this, 0));
   }

   @Override
   public void onFinishInflate() {
      super.onFinishInflate();
      this.listView = (SortableListView)findViewById(R.id.channel_genre_list);
   }

   @Override
   public void saveMenu(String tag, ArrayList list) {
      // Forwards to the listener when one is set; otherwise the save is dropped.
      UiCallback uiCallback = this.listener;
      if (uiCallback != null) {
         uiCallback.saveMenu(tag, list);
      }
   }

   @Override
   public void showMessage(int type, String message) {
      UiCallback uiCallback = this.listener;
      if (uiCallback != null) {
         uiCallback.showMessage(13, "DIALOG_FRAGMENT_TAG_CHANNEL_FRAGMENT_CHANNEL_GROUP_LONG_TAP_MENU");
      }
   }

   @Override
   public void searchByWord(String title) {
   }

   @Override
   public void onEditEnd() {
      UiCallback uiCallback = this.listener;
      if (uiCallback != null) {
         uiCallback.onEditEnd();
      }
   }

   /**
    * Discards any reordering, rebuilds from originalList including the footer row, ends any drag,
    * and then forwards onEditEnd.
    */
   public void refresh() {
      this.dragPosition = -1;
      var adapter = (ChannelGenreAdapter)this.listView.getAdapter();
      // Clearing and then adding all replaces the adapter's rows with the fresh copy, footer
      // included.
      adapter.clear();
      this.currentList = new ArrayList(this.originalList);
      adapter.addAll(this.currentList);
      adapter.notifyDataSetChanged();
      this.listView.invalidateViews();
      this.listView.finishDrag();
      this.onEditEnd();
   }

   @Override
   public void selectItem(MenuItem group, MenuItem category) {
   }

   @Override
   public void onScrollStateChanged(AbsListView absListView, int state) {
      this.scrollState = state;
      if (state == SCROLL_STATE_IDLE) {
         // Child i of the list shows adapter position firstPosition + i. For example, a first
         // visible position of 5 with 3 children checks items 5, 6 and 7.
         int firstPosition = this.listView.getFirstVisiblePosition();
         int childCount = this.listView.getChildCount();
         for (int i = 0; i < childCount; ++i) {
            View view = this.listView.getChildAt(i);
            if (view != null) {
               MenuItem item = (MenuItem)this.listView.getItemAtPosition(firstPosition + i);
               if (item != null) {
                  boolean needsReload = false;
                  Object obj = view.getTag();
                  if (obj instanceof ChannelGenreViewHolder) {
                     ChannelGenreViewHolder holder = (ChannelGenreViewHolder)obj;
                     obj = holder.logoView.getTag(R.string.cv_logo_tag_key_code);
                     // A reload is needed unless the logo view carries a String code tag equal to
                     // the item's code and a has-logo Boolean tag that is true. For example, a
                     // recycled row tagged A01 that now shows item A02 is reloaded.
                     if (!(obj instanceof String) || !item.code.equals(holder.logoView.getTag(R.string.cv_logo_tag_key_code)) || !(holder.logoView.getTag(R.string.cv_logo_tag_key_has_logo) instanceof Boolean) || !(Boolean)holder.logoView.getTag(R.string.cv_logo_tag_key_has_logo)) {
                        needsReload = true;
                     }
                     // Without a listener, no icon is set.
                     if (needsReload && this.listener != null) {
                        this.listener.setIcon(item.channelName, item.code, holder.logoView);
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }

    @Override
    public void onEditStart() {
       if (listener != null) {
            listener.onEditStart();
       }
    }
}
