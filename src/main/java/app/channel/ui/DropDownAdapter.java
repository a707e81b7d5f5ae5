package app.channel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.channel.BaseEntry;
import app.channel.MenuItem;

import java.util.List;

/**
 * Rows show each MenuItem's name and carry the item itself as the view tag, so selection handlers
 * can read the entry back from the view.
 */
public final class DropDownAdapter extends ArrayAdapter
{
    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewgroup)
    {
        BaseEntry menuitem = (MenuItem)getItem(i);
        // Recycled views are reused as they are. Only a null view is built by the superclass, and
        // the layout must be a bare TextView or the cast fails.
        if (view == null)
        {
            view = super.getDropDownView(i, view, viewgroup);
        }
        TextView textview = (TextView)view;
        textview.setText(menuitem.name);
        textview.setTag(menuitem);
        return ((View) (view));
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        BaseEntry menuitem = (MenuItem)getItem(i);
        if (view == null)
        {
            view = super.getView(i, view, viewgroup);
        }
        TextView textview = (TextView)view;
        textview.setText(menuitem.name);
        textview.setTag(menuitem);
        return ((View) (view));
    }

    public DropDownAdapter(Context context, int i, List list)
    {
        super(context, i, list);
    }
}
