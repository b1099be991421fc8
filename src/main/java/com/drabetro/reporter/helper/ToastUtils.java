/*
 * Shows short or long toasts through one shared Toast, so each call updates and re-shows the same
 * toast rather than making a new one. The resource-id overloads look up the string on the given
 * context first.
 */
package com.drabetro.reporter.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static Toast currentToast = null;
	
	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}
	
	public static void showToast(Context context, String text) {
		showToastInternal(context, text, Toast.LENGTH_SHORT);
	}
	
	public static void showLongToast(Context context, String text) {
		showToastInternal(context, text, Toast.LENGTH_LONG);
	}

	public static void showLongToast(Context context, int resId) {
		showToastInternal(context, context.getString(resId), Toast.LENGTH_LONG);
	}
	
	private static void showToastInternal(Context context, String text, int duration) {
		// Only the first context is kept, and later calls change the text and the duration.
		if(currentToast == null) {
			currentToast = Toast.makeText(context, text, duration);
		} else {
			currentToast.setText(text);
			currentToast.setDuration(duration);
		}
		// show runs on every call, even when the text is unchanged.
		currentToast.show();
	}
}
