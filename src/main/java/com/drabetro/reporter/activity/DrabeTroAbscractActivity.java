package com.drabetro.reporter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drabetro.reporter.helper.ActivityAnimation;
import com.drabetro.reporter.helper.ActivityCollector;
import com.drabetro.reporter.helper.ToastUtils;

/**
 * Base of the reporter screens: sets the layout from getLayoutId(), then runs the view hooks and
 * initData(). Each screen is kept in ActivityCollector while it lives, so logout can close them.
 */
public abstract class DrabeTroAbscractActivity extends Activity {
    /**
     * The screen itself, for the inner classes of the subclasses.
     */
    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ActivityCollector.addActivity(this);
        setContentView(getLayoutId());
        initView();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    public void initView() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    /**
     * Empty hook that a screen may fill before its own setup.
     */
    protected void initCommonViews() {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    protected void showToast(int resId) {
        ToastUtils.showToast(this, resId);
    }

    protected void showToast(String text) {
        ToastUtils.showToast(this, text);
    }

    /**
     * Finishes the given screen with one of ActivityAnimation's transitions.
     */
    protected void applyTransition(Activity activity, int transitionType) {
        activity.finish();
        ActivityAnimation.applyTransition(activity, transitionType);
    }
}
