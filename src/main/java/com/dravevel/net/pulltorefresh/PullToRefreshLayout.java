/*
 * Pull-to-refresh container: dispatchTouchEvent turns vertical drags, halved, into pullDownY or
 * pullUpY, and onLayout shifts the head, the Pullable content and the footer by their sum. A state
 * machine drives the labels: dragging past the head or footer height arms a release, and releasing
 * starts a refresh or load and calls the listener. The owner must end it with refreshFinish or
 * loadmoreFinish, which shows the result for DONE_DELAY before snapping back to INIT. At most one
 * of the two offsets is non-zero at a time.
 */
package com.dravevel.net.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevel.net.R;

/**
 * 下拉刷新、上拉加载。子 View 依次为：头部 refresh_head、实现 Pullable 的内容、底部 load_more。
 */
public class PullToRefreshLayout extends RelativeLayout
{
    public interface OnRefreshListener
    {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * INIT, RELEASE_TO_REFRESH and RELEASE_TO_LOAD accept drags; REFRESHING, LOADING and DONE
     * ignore them until reset.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;
    // 结果文字停留的时间
    private static final int DONE_DELAY = 1000;

    private int state = INIT;
    private OnRefreshListener mListener;
    /**
     * Finger position of the previous event, used to turn each move into a delta.
     */
    private float lastY;
    // 头部露出的高度，和底部露出的高度（为负）
    private float pullDownY = 0;
    private float pullUpY = 0;
    /**
     * Set once a move has shifted the views, so that the release is turned into a cancel for the
     * list.
     */
    private boolean isPulling = false;
    private View refreshView, pullableView, loadmoreView;
    private TextView refreshStateTextView, loadStateTextView;

    public PullToRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Children are taken by position, so the layout must list head, content and footer in that
        // order, and the content must implement Pullable or the cast in dispatchTouchEvent fails.
        refreshView = getChildAt(0);
        pullableView = getChildAt(1);
        loadmoreView = getChildAt(2);
        refreshStateTextView = (TextView) findViewById(R.id.state_tv);
        loadStateTextView = (TextView) findViewById(R.id.loadstate_tv);
    }

    /**
     * 结束刷新：0 成功，其他失败
     */
    public void refreshFinish(int refreshResult)
    {
        // Ignored unless a refresh is running, so a late or repeated call does nothing.
        if (state == REFRESHING)
            finish(refreshStateTextView, refreshResult == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
    }

    /**
     * 结束加载：0 成功，其他失败
     */
    public void loadmoreFinish(int refreshResult)
    {
        if (state == LOADING)
            finish(loadStateTextView, refreshResult == 0 ? R.string.load_succeed : R.string.load_fail);
    }

    private void finish(TextView stateTextView, int text)
    {
        // DONE blocks new drags until the delayed reset runs.
        state = DONE;
        stateTextView.setText(text);
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                pullDownY = 0;
                pullUpY = 0;
                changeState(INIT);
                // Both offsets are back to zero before this layout, which hides the head and
                // footer again.
                requestLayout();
            }
        }, DONE_DELAY);
    }

    private void changeState(int to)
    {
        state = to;
        switch (state)
        {
        case INIT:
            refreshStateTextView.setText(R.string.pull_to_refresh);
            loadStateTextView.setText(R.string.pullup_to_load);
            break;
        case RELEASE_TO_REFRESH:
            refreshStateTextView.setText(R.string.release_to_refresh);
            break;
        case REFRESHING:
            refreshStateTextView.setText(R.string.refreshing);
            break;
        case RELEASE_TO_LOAD:
            loadStateTextView.setText(R.string.release_to_load);
            break;
        case LOADING:
            loadStateTextView.setText(R.string.loading);
            break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        Pullable pullable = (Pullable) pullableView;
        switch (ev.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getY();
            isPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // 拉动距离为手指移动的一半
            float dy = (ev.getY() - lastY) / 2;
            lastY = ev.getY();
            if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD)
                break;
            // A pull down may start only with no pull up in progress, and it continues even once
            // the content could no longer pull, until pullDownY falls back to 0.
            if (pullUpY == 0 && (pullDownY > 0 || (dy > 0 && pullable.canPullDown())))
            {
                pullDownY = Math.max(0, pullDownY + dy);
                // With a 100 px head, a pullDownY of 120 arms the refresh, and falling back to 80
                // disarms it.
                changeState(pullDownY >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
            } else if (pullDownY == 0 && (pullUpY < 0 || (dy < 0 && pullable.canPullUp())))
            {
                pullUpY = Math.min(0, pullUpY + dy);
                // pullUpY is negative, so it is negated before being compared with the footer
                // height.
                changeState(-pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
            } else
                break;
            isPulling = true;
            requestLayout();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (state == RELEASE_TO_REFRESH)
            {
                // The head is held fully open while the listener refreshes; mListener must be set
                // by now.
                pullDownY = refreshView.getMeasuredHeight();
                changeState(REFRESHING);
                mListener.onRefresh(this);
            } else if (state == RELEASE_TO_LOAD)
            {
                pullUpY = -loadmoreView.getMeasuredHeight();
                changeState(LOADING);
                mListener.onLoadMore(this);
            } else if (state == INIT)
            {
                pullDownY = 0;
                pullUpY = 0;
            }
            requestLayout();
            // 拉动过的手势不再当作点击交给列表
            if (isPulling)
                ev.setAction(MotionEvent.ACTION_CANCEL);
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Total shift: a pullDownY of 150 places the head from 150 minus its height up to 150, and
        // the content from 150 down.
        int offset = (int) (pullDownY + pullUpY);
        int contentBottom = offset + pullableView.getMeasuredHeight();
        refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
        pullableView.layout(0, offset, pullableView.getMeasuredWidth(), contentBottom);
        loadmoreView.layout(0, contentBottom, loadmoreView.getMeasuredWidth(),
                contentBottom + loadmoreView.getMeasuredHeight());
    }
}
