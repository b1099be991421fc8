/*
 * Stacks a hidden header TextView above a view supplied by the subclass and turns a downward drag
 * into a refresh. onInterceptTouchEvent watches each gesture and takes it over once it moves down
 * beyond the touch slop while the view is at its top; onTouchEvent then updates the header and, on
 * release past the threshold, calls startRefreshing. Refreshing and loading are flags set when the
 * listener is called and cleared only by onPullDownRefreshComplete and onPullUpRefreshComplete, so
 * each blocks its own trigger until the caller reports completion.
 */
package com.cytero.librarys.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout holding a header and a refreshable view: pulling the view down from its top
 * past the header's threshold and letting go refreshes it; subclasses call startLoading() to load
 * more at its end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView headerView;
    private final T refreshableView;
    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener<T> listener;
    private boolean pullLoadEnabled = true;
    private boolean scrollLoadEnabled;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private boolean pulling;
    private CharSequence lastUpdatedLabel = "";

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A 60dp pull distance in pixels, e.g. 180 on a density-3 screen.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Called from this constructor, before the subclass's own field initializers run, so a
        // field the subclass sets here must not carry an initializer or it would be overwritten.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its top, so a pull down starts a refresh. */
    protected abstract boolean isReadyForPullDown();

    /** Shows or hides the end-of-list footer, with its text. */
    protected abstract void showFooter(boolean shown, String text);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        listener = refreshListener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
    }

    /** Starts a refresh after delayMillis, as if the user had pulled the view down. */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        // The delay runs on the view's message queue; startRefreshing ignores the call if a
        // refresh is already running.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }

    private void startRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        pulling = false;
        // A new refresh starts from a full list, so scroll loading is allowed again.
        setHasMoreData(true);
        showHeader("正在刷新...");
        if (listener != null) {
            listener.onPullDownToRefresh(this);
        }
    }

    /** Loads the next part, when scroll loading is on and nothing else is loading. */
    protected void startLoading() {
        // A load does not start while another load or a refresh is running.
        if (loading || refreshing) {
            return;
        }
        loading = true;
        showFooter(true, "正在加载...");
        if (listener != null) {
            listener.onPullUpToRefresh(this);
        }
    }

    public void onPullDownRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    public void onPullUpRefreshComplete() {
        loading = false;
        showFooter(false, null);
    }

    /** With false, the end of the list no longer loads more and tells that there is no more. */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        if (!hasMoreData) {
            showFooter(true, "没有更多了");
        }
    }

    private boolean hasMoreData = true;

    public boolean hasMoreData() {
        return hasMoreData;
    }

    private void showHeader(String state) {
        // The last-updated label goes on a second line only when one was set.
        headerView.setText(lastUpdatedLabel.length() == 0 ? state : state + "\n最后更新: " + lastUpdatedLabel);
        headerView.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the touch slop counts, and only when not refreshing
                // and the view is at its top; once pulling is set the gesture is intercepted, so
                // the child receives a cancel and the rest goes to onTouchEvent.
                if (!refreshing && ev.getY() - downY > touchSlop && isReadyForPullDown()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return false;
        }
        // Distance is measured from the ACTION_DOWN point, so with a 180px threshold, releasing
        // 200px below it refreshes and releasing at 150px only hides the header.
        float pulled = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showHeader(pulled > threshold ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (pulled > threshold) {
                    startRefreshing();
                } else {
                    headerView.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never refreshes, whatever the distance.
                pulling = false;
                headerView.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }
}
