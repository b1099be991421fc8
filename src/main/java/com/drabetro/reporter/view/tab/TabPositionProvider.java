/*
 * Declares a single method that maps a position to a tab position.
 */
package com.drabetro.reporter.view.tab;

public interface TabPositionProvider
{

	int getTabPosition(int position);

}
