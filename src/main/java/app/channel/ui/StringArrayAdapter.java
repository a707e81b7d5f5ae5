package app.channel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * inflater, layoutRes and textViewId are never set by the constructor. They must be assigned
 * before the first getView call.
 */
public final class StringArrayAdapter extends ArrayAdapter
{
    public LayoutInflater inflater;
    public int layoutRes;
    public int textViewId;

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        String s = (String)getItem(i);
        // Inflate only when nothing is recycled. Passing false keeps the row detached so the list
        // attaches it itself.
        if (view == null)
        {
            i = layoutRes;
            view = inflater.inflate(i, viewgroup, false);
        }
        ((TextView)view.findViewById(textViewId)).setText(s);
        return view;
    }

    public StringArrayAdapter(Context context, int i, int j, List list)
    {
        super(context, i, j, list);
    }
}
