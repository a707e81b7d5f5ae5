/*
 * Adapts a list of MenuItem entries for a spinner-style widget, showing each entry's name in both
 * the closed view and the drop-down rows and tagging each row with its entry so a listener can
 * read it back.
 */
package app.channel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.channel.BaseEntry;
import app.channel.MenuItem;

import java.util.List;

public final class DropDownAdapter extends ArrayAdapter
{
    @Override
    public final View getDropDownView(int position, View view, ViewGroup viewgroup)
    {
        // getItem returns a plain Object, so any list element that is not a MenuItem fails here
        // with ClassCastException.
        BaseEntry item = (MenuItem)getItem(position);
        if (view == null)
        {
            // Only a fresh row is built through ArrayAdapter; a recycled row is rewritten in place
            // below, which also overwrites ArrayAdapter's own text.
            view = super.getDropDownView(position, view, viewgroup);
        }
        // The resource's root view must itself be a TextView, because the row is cast directly.
        TextView textview = (TextView)view;
        textview.setText(item.name);
        textview.setTag(item);
        return view;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup)
    {
        BaseEntry item = (MenuItem)getItem(position);
        if (view == null)
        {
            view = super.getView(position, view, viewgroup);
        }
        TextView textview = (TextView)view;
        textview.setText(item.name);
        textview.setTag(item);
        return view;
    }

    public DropDownAdapter(Context context, int resource, List list)
    {
        super(context, resource, list);
    }
}
