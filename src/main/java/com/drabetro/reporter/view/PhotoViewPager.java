/*
 * Records the x position where a touch starts and measures the horizontal distance when the finger
 * lifts. It reports an overscroll to the listener only on an edge page: a swipe right on the first
 * page gives 0, a swipe left on the last page gives 1. The pager's normal paging still runs in
 * every case.
 */
package com.drabetro.reporter.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that tells its listener when the user swipes on past the first page (direction 0)
 * or past the last page (direction 1).
 */
public class PhotoViewPager extends ViewPager {
    /**
     * This is in pixels, since MotionEvent.getX reports pixels. The distance must exceed 100; a
     * swipe of exactly 100 reports nothing.
     */
    private static final int SWIPE_DISTANCE = 100;
    private MyDirectListener directListener;
    private float downX;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyDirectListener(MyDirectListener directListener) {
        this.directListener = directListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The down event reaches onInterceptTouchEvent first. When a child page consumes it,
            // onTouchEvent never sees the down, so it is also recorded here to keep downX current.
            downX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && directListener != null && getAdapter() != null) {
            // For example, a touch that goes down at x=50 and lifts at x=180 gives dx=130. On page
            // 0 that reports direction 0; on any other page it reports nothing.
            float dx = ev.getX() - downX;
            if (dx > SWIPE_DISTANCE && getCurrentItem() == 0) {
                directListener.onPageDirection(0);
            } else if (dx < -SWIPE_DISTANCE && getCurrentItem() == getAdapter().getCount() - 1) {
                directListener.onPageDirection(1);
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface MyDirectListener {
        void onPageDirection(int direct);
    }

    /** The name the preview screen implements; the same listener as MyDirectListener. */
    public interface OnDirectListener extends MyDirectListener {
    }
}
