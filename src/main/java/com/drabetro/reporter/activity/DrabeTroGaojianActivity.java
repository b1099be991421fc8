/*
 * Shows a titled screen whose pages are built from the ReportOptions column list and paged by a
 * ViewPager, with a TabPageIndicator above it. initViews wires the pager, adapter and indicator
 * together and starts on page 0. PageChangeListener keeps the shared currentPosition in step with
 * the selected page and moves the user-visible hint from the old fragment to the new one. The back
 * control finishes the activity and then applies transition mode 1.
 */
package com.drabetro.reporter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drabetro.reporter.ReportOptions;
import com.drabetro.reporter.adapter.PagerViewAdapter;
import com.drabetro.reporter.helper.ActivityAnimation;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter.model.Column;
import com.drabetro.reporter.view.tab.TabPageIndicator;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.ViewStyleUtils;

import java.util.List;

public class DrabeTroGaojianActivity extends FragmentActivity implements
		View.OnClickListener {

	private ViewPager viewPager;
	private PagerViewAdapter pagerAdapter;
	private TabPageIndicator tabIndicator;

	private Activity hostActivity;

	/**
	 * Index of the page now shown; PageChangeListener reads it to know which fragment loses
	 * visibility before overwriting it.
	 */
	int currentPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_gaojian);
		hostActivity = this;
		initViews();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_text:
			hostActivity.finish();
			ActivityAnimation.applyTransition(hostActivity, 1);
			break;

		}
	}

	public void initViews() {
		TextView tv_back = (TextView) findViewById(R.id.back_text);
		TextView tv_title = (TextView) findViewById(R.id.title_text);
		tv_title.setText("稿件库");
		View rl_title = findViewById(R.id.title_layout);
		rl_title.setBackgroundColor(ThemeUtil
				.getThemeColor(this));
		tv_back.setOnClickListener(this);
		ViewStyleUtils.setIconText(this, tv_back, R.string.txicon_top_back_48);
		currentPosition = 0;

		// The column list is handed unchanged to the adapter, which decides what pages exist.
		List<Column> columns = ReportOptions.getColumns();

		viewPager = (ViewPager) findViewById(R.id.newViewPager);
		viewPager.setOffscreenPageLimit(0);
		pagerAdapter = new PagerViewAdapter(getSupportFragmentManager(),
				hostActivity, columns);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator is bound to the pager first so the following setCurrentItem and
		// notifyDataSetChanged have tabs to select and redraw.
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setCurrentItem(currentPosition);
		tabIndicator.notifyDataSetChanged();
		viewPager.setCurrentItem(currentPosition);
		// Attached after the initial setCurrentItem(0), so that first selection does not run
		// onPageSelected.
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			try {
				// Example: going from page 0 to page 2 hides fragment 0, stores 2, shows fragment
				// 2 and moves the indicator; reselecting the current page does nothing.
				if (currentPosition != position) {
					pagerAdapter.getItem(currentPosition).setUserVisibleHint(
							false);
					currentPosition = position;
					pagerAdapter.getItem(currentPosition).setUserVisibleHint(
							true);
					tabIndicator.setCurrentItem(currentPosition);
				}

			} catch (Exception e) {
				// Any exception while switching resets the position, indicator and pager to the
				// first page.
				currentPosition = 0;
				tabIndicator.setCurrentItem(currentPosition);
				tabIndicator.notifyDataSetChanged();
				viewPager.setCurrentItem(currentPosition);
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Only logs the scroll state; nothing else reacts to it.
			AppUtils.printLog("arg0+arg0",state+"");
		}

	}

}
