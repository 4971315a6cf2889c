/*
 * Adds only setRowExpanded to ListView and holds no state, so which rows are open must be kept in
 * the adapter's items and applied again whenever a row is rebound.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.View.ExpandingListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows open and close: the adapter hands over a row's expanding part, which is
 * shown or hidden, and an opened row is scrolled into view.
 */
public class ExpandingListView extends ListView {

    public ExpandingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRowExpanded(View expandingView, boolean expanded, int position) {
        // GONE takes the part out of the layout, so the row shrinks instead of leaving a blank
        // space.
        expandingView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (expanded) {
            smoothScrollToPosition(position);
        }
    }
}
