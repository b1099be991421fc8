/*
 * Slides a view in or out at the bottom or top edge. Each method cancels the current animation,
 * sets the view's visibility, loads the matching animation resource and starts it on the view.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.drabetro.reporter_cjy.R;

/**
 *
 * @Description: 视图动画助手类
 */
public class ViewAnimator {
	/**
	 * 从底部显示
	 */
	public static void showFromBottom(Context context,View view){
		// Stops any slide still running so that the new one starts from its own first frame.
		view.clearAnimation();
		// The view is made visible before the entry animation starts, so the animation is drawn.
		view.setVisibility(View.VISIBLE);
		Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_bottom);
		view.startAnimation(showAnim);
	}
	
	/**
	 * 隐藏到底部
	 */
	public static void hideToBottom(Context context,View view){
		view.clearAnimation();
		// GONE is set before the leave animation starts, and the listener below changes nothing
		// when the animation ends.
		view.setVisibility(View.GONE);
		Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_bottom);
		// All three callbacks are empty, so the listener has no effect.
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(hideAnim);
	}

	/**
	 * Same steps as showFromBottom, using the top entry resource.
	 */
	public static void showFromTop(Context context,View view){
		view.clearAnimation();
		view.setVisibility(View.VISIBLE);
		Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_top);
		view.startAnimation(showAnim);
	}

	/**
	 * Same order as hideToBottom: the view is set to GONE first, then the top leave animation
	 * starts.
	 */
	public static void hideToTop(Context context,View view){
		view.clearAnimation();
		view.setVisibility(View.GONE);
		Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_top);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(hideAnim);
	}
}
