/*
 * Base for fragments that fixes the order of setup hooks. onAttach stores the activity, then
 * onCreate builds the gesture detector and image loader and calls init. onCreateView inflates the
 * layout only the first time and calls initViews, and onActivityCreated calls bindData. Views
 * wired with this fragment as their touch listener feed the gesture detector, and a rightward
 * horizontal fling finishes the host activity.
 */
package com.drabetro.cloud.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cytero.librarys.utils.ActivityAnimUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("HandlerLeak")
public abstract class BaseFragment extends Fragment implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {

	protected Activity activity;
	protected View rootView;
	protected GestureDetector gestureDetector;
	protected ImageLoader imageLoader;
	public boolean hasLoaded = false;
	public int selectedIndex = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on activity having been set in onAttach, which runs before onCreate.
		gestureDetector = new GestureDetector(activity, this);
		imageLoader = ImageLoader.getInstance();
		init(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView survives view recreation, so it is detached from its old parent before being
		// returned again, because a view can have only one parent. initViews therefore runs only
		// on the first inflation.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(getLayoutId(), null);
			initViews(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindData();
	}

	/**
	 * Valid only after onCreateView has set rootView; the generic return type spares callers a
	 * cast.
	 */
	protected <T extends View> T findView(int id) {
		return rootView.findViewById(id);
	}

	protected abstract int getLayoutId();

	protected abstract void init(Bundle savedInstanceState);

	protected abstract void initViews(View rootView);

	protected abstract void bindData();

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling counts only when horizontal speed beats vertical speed and the finger moved over
		// 200 px to the right. For example, x going from 50 to 300 gives 250 and closes the
		// activity, while a leftward swipe gives a negative difference and is ignored.
		if ((Math.abs(velocityX) > Math.abs(velocityY)) && (e2.getX() - e1.getX()) > 200 && (Math.abs(velocityX)) > 0) {
			activity.finish();
			ActivityAnimUtils.overridePageTransition(activity, 1);
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Fires only for views that register this fragment as their OnTouchListener.
		return gestureDetector.onTouchEvent(event);
	}

}
