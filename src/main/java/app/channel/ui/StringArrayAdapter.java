/*
 * Shows String items in rows inflated from layoutRes, writing each string into the TextView found
 * under textViewId.
 */
package app.channel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class StringArrayAdapter extends ArrayAdapter
{
    /**
     * getView reads these three fields, and the constructor passes its arguments only to
     * ArrayAdapter. So they must be assigned before the list is first drawn.
     */
    public LayoutInflater inflater;
    public int layoutRes;
    public int textViewId;

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup)
    {
        String text = (String)getItem(position);
        if (view == null)
        {
            // Only a null view is inflated, and the parent is given for layout params without
            // attaching. Recycled rows are reused.
            view = inflater.inflate(layoutRes, viewgroup, false);
        }
        ((TextView)view.findViewById(textViewId)).setText(text);
        return view;
    }

    public StringArrayAdapter(Context context, int resource, int textViewResourceId, List list)
    {
        super(context, resource, textViewResourceId, list);
    }
}
