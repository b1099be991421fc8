/*
 * Fragment-capable counterpart of the plain base screen. onCreate uses the same order: title
 * removal, ActivityStack registration, layout, then the three init hooks. It also has the same
 * swipe-right close and key handling, plus a toast helper for string resources. Unlike the plain
 * base, it keeps no activity field and writes nothing into the saved instance state.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.cytero.librarys.utils.ActivityAnimUtils;
import com.cytero.librarys.utils.ActivityStack;
import com.cytero.librarys.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragmentActivity extends FragmentActivity implements GestureDetector.OnGestureListener,View.OnClickListener,View.OnTouchListener{


	  protected GestureDetector gestureDetector;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected boolean isDataLoaded = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 	// requestWindowFeature must come before setContentView, or the window rejects it.
		 	requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
		   	ActivityStack.getInstance().addActivity(this);
			setContentView(getLayoutId());
	    	gestureDetector=new GestureDetector(this, this);
	    	initData(savedInstanceState);
	    	initViews();
	    	initListeners();
	}
	
	
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Passing -1 as animation skips the transition; any other value goes to ActivityAnimUtils.
	 */
	protected void finishActivity(Activity target,int animation) {
    	ActivityStack.getInstance().finishActivity(target);
		if (animation != -1) {
			ActivityAnimUtils.overridePageTransition(this,animation);
		}
	}
	
	 @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	 ActivityStack.getInstance().finishActivity(this);
	    }
	 
	    @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
	        // Volume and menu keys return false without calling super, so they never reach the
	        // views or onKeyDown.
	        switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_VOLUME_DOWN:
	            case KeyEvent.KEYCODE_VOLUME_UP:
	            case KeyEvent.KEYCODE_MENU:
	                return false;
	        }
	        return super.dispatchKeyEvent(event);
	    }
	
	protected abstract int getLayoutId();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void initViews();

	protected abstract void initListeners();
	

	protected <T extends View> T findView(int id) {
		return findViewById(id);
	}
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
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	            float distanceY) {
	        return false;
	    }

	    @Override
	    public void onLongPress(MotionEvent e) {
	    }

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
	    	//当向x轴正方向滑动达到200像素时，销毁Activity
	    	 if(Math.abs(velocityX) > Math.abs(velocityY)  &&  e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 0){
                 finish();
                 ActivityAnimUtils.overridePageTransition(this, 1);
	    	 }
	        return false;
	    }

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        return gestureDetector.onTouchEvent(event);
	    }
	    
	    /**
	     * Looks up the string resource and shows it through ToastUtils, with this screen as the
	     * context.
	     */
	    protected void showToast(int resId) {
			ToastUtils.showToast(this, getString(resId));
		}
	    
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back goes through finishActivity with transition 1 and is then still passed on to
			// the platform handling in super.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finishActivity(this, 1);
			}
			return super.onKeyDown(keyCode, event);
		}

}
