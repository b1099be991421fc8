/*
 * Marks a pager page-change listener as a page indicator, adding no methods.
 */
package com.drabetro.reporter.view.tab;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{

}
