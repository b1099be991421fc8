/*
 * Reuses one Toast so quick messages replace each other's text instead of queueing.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static  Toast toast;
	private static  Context toastContext;

	/**
	 * 直接显示一个Toast或更新Toast的内容
	 */
	public static void showToast(Context context, String str) {
		// Only the context's class is compared, so another instance of the same class reuses the
		// old toast.
		if (toast == null || toastContext == null || !toastContext.getClass().equals(context.getClass())) {
			synchronized (ToastUtils.class) {
				toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
				toastContext = context;
			}
		} else {
			toast.setText(str);
		}
		toast.show();
	}
}
