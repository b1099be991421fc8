/*
 * Shows one recorded video from the "path" extra in a VideoDetailView and lets the user delete it,
 * returning its position to the caller. Full-screen mode is tied to orientation: the buttons and
 * the back key request a fixed orientation and switch the layout, then restoreOrientationDelayed
 * hands rotation back to the sensor a second later. Only onConfigurationChanged sets fullScreen,
 * reading it from the current orientation. The locked flag, toggled by the lock button, pins the
 * orientation, blocks the zoom button and makes the next back press unlock instead of leave.
 * Leaving goes through exitPage, which releases the video view before finishing.
 */
package com.drabetro.cloud.activities.broken;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.BaseActivity;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter.view.VideoDetailView;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.ViewStyleUtils;

import java.lang.reflect.Method;

public class NewsBrokeVideoActivity extends BaseActivity {

    private RelativeLayout titleLayout;
    private TextView backText;
    private TextView titleText;

    private VideoDetailView videoView;
    private String videoPath;

    private int position;


    /**
     * While true, the zoom button does nothing and back only unlocks; iv_videoback still leaves
     * full screen.
     */
    private boolean locked = false;
    /**
     * Mirrors the last orientation seen by onConfigurationChanged; enterFullScreen and
     * exitFullScreen do not change it.
     */
    private boolean fullScreen = false;

    private RelativeLayout videoTitleLayout;

    private void exitPage() {
        // Back text, delete and an unlocked back press outside full screen all end here, so the
        // video view is released on each of those paths.
        controlVideo(2);
        finishActivity(this, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed. It unlocks if locked, otherwise leaves full screen if in
        // it, otherwise leaves the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!locked) {
                if (fullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    exitFullScreen();
                    restoreOrientationDelayed();
                } else {
                    exitPage();
                }
            } else {
                locked = false;
                findView(R.id.ib_lock_button).setBackgroundResource(R.drawable.ic_lock);
                // Unlocking hands rotation back to the sensor at once, with no delay.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                ToastUtils.showToast(getApplication(), "已解锁");
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newsbrokevideo_delete:
                // Only delete sets a result; the other exits finish without one.
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                exitPage();
                break;
            case R.id.back_text:
                exitPage();
                break;
            case R.id.iv_videoback:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                exitFullScreen();
                restoreOrientationDelayed();
                break;
            case R.id.viewzoom:
                if (!locked) {
                    if (fullScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        exitFullScreen();
                    } else {
                        // Forcing landscape leads to the configuration change that sets
                        // fullScreen; the layout is switched here as well, without waiting for
                        // that change.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        enterFullScreen();
                    }
                    // Runs for both directions, so one second later the user can rotate freely
                    // again.
                    restoreOrientationDelayed();
                }

                break;
            case R.id.ib_lock_button:
                if (!locked) {
                    locked = true;
                    v.setBackgroundResource(R.drawable.ic_locked);
                    // From API 18 the system can pin the current rotation directly. Older versions
                    // instead get a fixed orientation worked out from the display's rotation.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    } else {
                        setRequestedOrientation(getTargetOrientation());
                    }
                } else {
                    locked = false;
                    v.setBackgroundResource(R.drawable.ic_lock);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_newsbrokevideo;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        position = getIntent().getIntExtra("position", 0);
        videoPath = getIntent().getStringExtra("path");
    }

    @Override
    protected void initViews() {

        titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ThemeUtil.getThemeColor(this));
        backText = findView(R.id.back_text);
        backText.setOnClickListener(this);
        ViewStyleUtils.setIconText(this, backText, R.string.txicon_top_back_48);
        titleText = findView(R.id.title_text);
        titleText.setVisibility(View.INVISIBLE);
        videoView = findView(R.id.newsbrokevideo_videoplayview);
        videoView.setOnViewListenter(this);
        findView(R.id.newsbrokevideo_delete).setOnClickListener(this);
        videoTitleLayout = findView(R.id.newsbrokevideo_title_layout);

    }

    @Override
    protected void initListeners() {
        videoView.setVideo(videoPath, "", this);
    }

    /**
     * Keeps a forced orientation for 1000 ms, long enough for it to apply, then lets rotation
     * follow the sensor again. Each call posts on a new Handler created on the calling thread.
     */
    private void restoreOrientationDelayed() {
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 1000);
    }

    /**
     * Action codes: 0 calls resumePlayback, 1 calls savePlaybackAndPause, 2 calls release. Any
     * other value, or a missing video view, does nothing.
     */
    public void controlVideo(int action) {
        if (videoView != null) {
            if (action == 0) {
                videoView.resumePlayback();
            } else if (action == 1) {
                videoView.savePlaybackAndPause();
            } else if (action == 2) {
                videoView.release();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Uses the activity's current configuration rather than newConfig to set fullScreen, which
        // the back key and zoom button then read to pick a direction.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时自动扩大 视频播放区域
            fullScreen = true;
            enterFullScreen();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏时
            fullScreen = false;
            exitFullScreen();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void enterFullScreen() {
        if (videoView != null) {
            videoTitleLayout.setVisibility(View.GONE);
            videoView.enterFullScreen();
            // Sets the window flag that hides the status bar while the video fills the screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void exitFullScreen() {
        if (videoView != null) {
            videoTitleLayout.setVisibility(View.VISIBLE);
            videoView.exitFullScreen();
            // setFlags changes only the bits in the mask. With FLAG_FULLSCREEN as the mask and a
            // value lacking that bit, this clears full screen and leaves FLAG_LAYOUT_NO_LIMITS as
            // it was.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Works out the fixed orientation that matches how the device is held now; the lock button
     * uses it below API 18.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int getTargetOrientation() {
        // Starts at 0, the value of SCREEN_ORIENTATION_LANDSCAPE. That value is returned when no
        // case sets one, as for ROTATION_180 on a wide device before API 8.
        int orientation = 0;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation = getRotation();
        // Decides whether the device is wide in its natural rotation: current width against
        // height, flipped when turned by 90 or 270. A portrait phone at ROTATION_90 measures wide,
        // flips to not wide and maps to LANDSCAPE. A landscape tablet at ROTATION_0 stays wide and
        // also maps to LANDSCAPE.
        boolean defaultWide = display.getWidth() > display.getHeight();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            defaultWide = !defaultWide;
        }
        if (defaultWide) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                    break;
                case Surface.ROTATION_270:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    break;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    break;
                case Surface.ROTATION_270:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    } else {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                    break;
            }
        }
        return orientation;
    }

    /**
     * Reads the display rotation by reflection on API 8 and up. If that call fails it falls back
     * to 0, which equals ROTATION_0; older versions use getOrientation.
     */
    private int getRotation() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            rotation = 0;
            try {
                Method method = display.getClass().getDeclaredMethod("getRotation");
                rotation = ((Integer) method.invoke(display)).intValue();
            } catch (Exception e) {
            }
        } else {
            rotation = display.getOrientation();
        }
        return rotation;
    }
}
