/*
 * Builds one equally wide TextView tab for each page of the attached ViewPager, titled by the
 * adapter's page titles. It also listens to the pager so that the tab for the shown page is
 * highlighted. setViewPager must run before notifyDataSetChanged or setCurrentItem, because both
 * read the pager's adapter. A tap moves the pager, and the resulting page selection comes back
 * through onPageSelected to update the highlight.
 */
package com.drabetro.reporter.view.tab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.reporter_cjy.R;

/**
 * A row of tabs titled by the pager's page titles; a tap on a tab shows its page and the
 * selected page's tab is highlighted.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {
    private ViewPager viewPager;
    /**
     * Remembers the last selected page, so that a rebuild of the tabs can reapply the selection.
     */
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row; four tabs
            // across 400 px get 100 px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The tabs are rebuilt from scratch, so the highlight is applied again to the page
        // selected before the rebuild.
        setCurrentItem(selectedIndex);
    }

    public void setCurrentItem(int item) {
        selectedIndex = item;
        viewPager.setCurrentItem(item);
        PagerAdapter adapter = viewPager.getAdapter();
        // An adapter that implements TabPositionProvider maps the page to a tab through
        // getTabPosition. Otherwise the page index is used as the tab index directly.
        int tabIndex = adapter instanceof TabPositionProvider
                ? ((TabPositionProvider) adapter).getTabPosition(item) : item;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Only the tab at tabIndex gets the selected state and color. When tabIndex matches no
            // child, every tab shows as normal.
            tab.setSelected(i == tabIndex);
            tab.setTextColor(getResources().getColor(i == tabIndex ? R.color.tab_selected : R.color.tab_normal));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page selection, whether from a swipe or a tab tap, runs through this method so that the
        // highlight always follows the pager.
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
