/*
 * A ListView subclass with only the inflation constructor and no added behavior.
 */
package com.galreno.smart.sumahodeusen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HistoryListView extends ListView {

    public HistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
