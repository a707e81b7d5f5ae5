/*
 * Serves two scene lists from one adapter, with `kind` fixed by the constructor that is used. Kind
 * 0 belongs to ChannelSceneCategoryView: String items become section headings from
 * channel_scene_section, and SceneCategory items become channel_group_item rows with an icon from
 * a drawable resource. Kind 1 belongs to ChannelSceneView: SceneItem rows are TextViews from
 * channel_scene_item, and the header and footer views come from the owner. A recycled view's class
 * decides whether it can be reused. TextViews are regular or heading rows, while other views are
 * taken to be a header or footer.
 */
package app.channel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.channel.SceneCategory;
import app.channel.SceneItem;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.view.ChannelSceneCategoryView;
import com.galreno.smart.sumahodeusen.view.ChannelSceneView;

import java.util.ArrayList;

/**
 * Adapter for two scene lists. Kind 0 mixes String headings and SceneCategory rows. Kind 1 holds
 * SceneItem rows, where `footer` marks the footer and `header` the header.
 */
public final class ChannelSceneAdapter extends ArrayAdapter<Object> {
    /**
     * 0 for the category list, 1 for the scene list. It selects the branch in both isEnabled and
     * getView.
     */
    public final int kind;
    /**
     * Owning view, cast back to ChannelSceneCategoryView or ChannelSceneView depending on kind.
     */
    public final RelativeLayout owner;
    /**
     * Row layout for regular entries, channel_group_item for kind 0 and channel_scene_item for
     * kind 1.
     */
    public final int layoutResId;

    public ChannelSceneAdapter(ChannelSceneCategoryView channelSceneCategoryView, Context context, ArrayList<Object> objects) {
        super(context, R.layout.channel_group_item, objects);
        this.kind = 0;
        this.owner = channelSceneCategoryView;
        this.layoutResId = R.layout.channel_group_item;
    }

    public ChannelSceneAdapter(ChannelSceneView channelSceneView, Context context, ArrayList<Object> objects) {
        super(context, R.layout.channel_scene_item, objects);
        this.kind = 1;
        this.owner = channelSceneView;
        this.layoutResId = R.layout.channel_scene_item;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Starts true and is cleared by a header or footer flag before the base rule is consulted.
        boolean selectable = true;
        switch (this.kind) {
            case 0:
                // Only SceneCategory rows without the flag are selectable. Headings and the footer
                // never are.
                if (getItem(position) instanceof SceneCategory) {
                    if (((SceneCategory) getItem(position)).footer) {
                        selectable = false;
                    }
                    if (selectable) {
                        return super.isEnabled(position);
                    }
                }
                return false;
            default:
                // Header and footer rows can't be selected. Every item here must be a
                // SceneItem, or the cast fails.
                SceneItem scene = (SceneItem) getItem(position);
                if (scene.header || scene.footer) {
                    selectable = false;
                }
                if (selectable) {
                    return super.isEnabled(position);
                }
                return false;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.kind) {
            case 0:
                Object item = getItem(position);
                // Headings reuse a recycled view only when it is a TextView. Anything else is
                // replaced by a freshly inflated heading.
                if (item instanceof String) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.channel_scene_section, parent, false);
                    } else if (!(convertView instanceof TextView)) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.channel_scene_section, parent, false);
                    }
                    ((TextView) convertView).setText((String) item);
                    // The heading's tag is cleared, so code reading row tags finds no holder or
                    // item on a heading.
                    convertView.setTag(null);
                } else if (item instanceof SceneCategory) {
                    SceneCategory category = (SceneCategory) item;
                    int contentLayout = this.layoutResId;
                    ChannelSceneCategoryView channelSceneCategoryView = (ChannelSceneCategoryView) this.owner;
                    ChannelSceneCategoryViewHolder channelSceneCategoryViewHolder = null;
                    // The same recycling rules as the genre adapter: the footer comes from the
                    // owner, and a recycled RelativeLayout is a regular row whose holder can be
                    // reused.
                    if (convertView == null) {
                        if (category.footer) {
                            return ChannelSceneCategoryView.footerOf(channelSceneCategoryView);
                        }
                        convertView = LayoutInflater.from(getContext()).inflate(contentLayout, parent, false);
                    } else if (!(convertView instanceof RelativeLayout)) {
                        if (category.footer) {
                            return ChannelSceneCategoryView.footerOf(channelSceneCategoryView);
                        }
                        convertView = LayoutInflater.from(getContext()).inflate(contentLayout, parent, false);
                    } else if (category.footer) {
                        return ChannelSceneCategoryView.footerOf(channelSceneCategoryView);
                    } else {
                        channelSceneCategoryViewHolder = (ChannelSceneCategoryViewHolder) convertView.getTag();
                    }
                    // A new holder covers inflated rows and recycled rows that carried no tag.
                    if (channelSceneCategoryViewHolder == null) {
                        channelSceneCategoryViewHolder = new ChannelSceneCategoryViewHolder();
                    }
                    TextView channelSceneCategoryTitleTv = (TextView) convertView.findViewById(R.id.title);
                    TextView channelSceneCategoryDescriptionTv = (TextView) convertView.findViewById(R.id.description);
                    channelSceneCategoryTitleTv.setText(category.name);
                    channelSceneCategoryDescriptionTv.setText(category.label);
                    channelSceneCategoryTitleTv.setTag(category);
                    ((ImageView) convertView.findViewById(R.id.logo)).setImageResource(category.iconResId);
                    convertView.setTag(channelSceneCategoryViewHolder);
                }
                // A kind 0 item that is neither a String nor a SceneCategory falls through with
                // the recycled view, which may be null.
                return convertView;
            default:
                // Scene rows: the footer (`footer`) and header (`header`) come from the owner
                // view, or are returned as is when the recycled view already fits. Regular rows
                // are TextViews.
                SceneItem scene = (SceneItem) getItem(position);
                int contentLayout = this.layoutResId;
                ChannelSceneView channelSceneView = (ChannelSceneView) this.owner;
                TextView channelSceneTitleTv;
                if (convertView == null) {
                    if (scene.footer) {
                        return ChannelSceneView.footerOf(channelSceneView);
                    }
                    if (scene.header) {
                        return ChannelSceneView.headerOf(channelSceneView);
                    }
                    convertView = LayoutInflater.from(getContext()).inflate(contentLayout, parent, false);
                } else if (!(convertView instanceof TextView)) {
                    // A recycled RelativeLayout is treated as the header view: it is reused for a
                    // header item. A footer item gets the owner's footer view, and a regular item
                    // gets a new row.
                    if (convertView instanceof RelativeLayout) {
                        if (scene.footer) {
                            return ChannelSceneView.footerOf(channelSceneView);
                        }
                        if (scene.header) {
                            return convertView;
                        }
                        convertView = LayoutInflater.from(getContext()).inflate(contentLayout, parent, false);
                    } else if (scene.footer) {
                        return convertView;
                    } else {
                        if (scene.header) {
                            return ChannelSceneView.headerOf(channelSceneView);
                        }
                        convertView = LayoutInflater.from(getContext()).inflate(contentLayout, parent, false);
                    }
                } else if (scene.footer) {
                    return ChannelSceneView.footerOf(channelSceneView);
                } else {
                    if (scene.header) {
                        return ChannelSceneView.headerOf(channelSceneView);
                    }
                }
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(contentLayout, parent, false);
                }
                // The cast relies on channel_scene_item having a TextView as its root.
                channelSceneTitleTv = (TextView) convertView;
                channelSceneTitleTv.setText(scene.name);
                // The row's tag is the scene item itself.
                convertView.setTag(scene);
                return convertView;
        }
    }
}
