/*
 * ListView that tells PullToRefreshLayout whether it sits at its top or bottom edge, so that a
 * drag there pulls the layout instead of scrolling.
 */
package com.dravevel.net.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable
{
    public PullableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //列表为空时上下都可以拉；否则第一项完整露出时可以下拉
    @Override
    public boolean canPullDown()
    {
        if (getCount() == 0)
            return true;
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    //最后一项完整露出时可以上拉
    @Override
    public boolean canPullUp()
    {
        if (getCount() == 0)
            return true;
        // Child indexes count from the first visible row, so this is the view of the last visible
        // row.
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return getLastVisiblePosition() == getCount() - 1 && last != null
                && last.getBottom() <= getMeasuredHeight();
    }
}
