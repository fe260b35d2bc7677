package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in, written for this app, for the pull-to-refresh library that no registry serves. It
 * holds a screen's scroll content and shows its header view over the top while refreshing. A
 * refresh starts through startRefresh(), or when the content, scrolled to its top, is pulled down
 * past the pull distance; finishRefreshing() hides the header again.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private View header;
    private RefreshListenerAdapter listener;
    private boolean refreshing;
    private final int touchSlop;
    private final float pullDistance;
    private float downY;
    private boolean pulling;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setHeaderView(View header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        refreshing = true;
        if (header != null) {
            header.setVisibility(VISIBLE);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (pulling && event.getY() - downY >= pullDistance) {
                startRefresh();
            }
            pulling = false;
        }
        return true;
    }

    private void track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = content();
                // Only a pull down from the content's top belongs to the refresh.
                if (!refreshing && event.getY() - downY > touchSlop
                        && (content == null || !content.canScrollVertically(-1))) {
                    pulling = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
    }
}
