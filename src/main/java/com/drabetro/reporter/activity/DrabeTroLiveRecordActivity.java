/*
 * Live broadcast screen built around one LiveSession. initViews wires the controls, binds the
 * preview surface and starts preparation. The session's state reports are posted to the main
 * looper, where they update the status text and button and drive starting, stopping and teardown.
 * Two flags are the shared state. streaming chooses what the start/stop button asks for. leaving
 * makes the later prepared, stopped and error reports destroy the session instead of carrying on.
 */
package com.drabetro.reporter.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.recorder.api.LiveSession;
import com.baidu.recorder.api.SessionStateListener;
import com.cytero.librarys.utils.ViewStyleUtils;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter.model.LiveEntity;
import com.drabetro.reporter_cjy.R;

/**
 * Streams the camera and microphone to the live room given as the "LiveEntity" extra: the session
 * is prepared on open and starts streaming once prepared; leaving stops it and destroys it.
 */
public class DrabeTroLiveRecordActivity extends DrabeTroAbscractActivity implements View.OnClickListener,
        SessionStateListener {

    /**
     * Bound to the main looper, so each posted report touches views and flags on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LiveSession session;
    private LiveEntity liveEntity;
    private TextView stateText;
    private Button startStopButton;
    /**
     * streaming changes only in the started, stopped and error reports, never on the click, so it
     * follows what the session reported. leaving is set in onDestroy. flashOn mirrors the last
     * value sent to toggleFlash.
     */
    private boolean streaming, leaving, flashOn;
    /**
     * Starts at 0 and is flipped with 1 - index, so it only ever holds 0 or 1.
     */
    private int cameraIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_record;
    }

    @Override
    public void initViews() {
        findView(R.id.title_layout).setBackgroundColor(ThemeUtil.getThemeColor(this));
        TextView backText = findView(R.id.back_text);
        ViewStyleUtils.setIconText(this, backText, R.string.txicon_top_back_48);
        backText.setOnClickListener(this);
        ((TextView) findView(R.id.title_text)).setText(R.string.publish_live);
        stateText = findView(R.id.live_state);
        startStopButton = findView(R.id.live_start_stop);
        startStopButton.setOnClickListener(this);
        findView(R.id.live_switch_camera).setOnClickListener(this);
        findView(R.id.live_flash).setOnClickListener(this);
        findView(R.id.live_zoom_in).setOnClickListener(this);
        findView(R.id.live_zoom_out).setOnClickListener(this);

        // The rtmp name from this entity is used both for the automatic start after preparation
        // and for manual restarts.
        liveEntity = (LiveEntity) getIntent().getSerializableExtra("LiveEntity");
        SurfaceView surface = findView(R.id.live_surface);
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Focus is asked for only when the finger lifts, at the touch point in surface
                    // pixels. Returning true consumes the gesture from ACTION_DOWN onward, which
                    // is what lets ACTION_UP arrive here.
                    session.focusToPosition((int) event.getX(), (int) event.getY());
                }
                return true;
            }
        });

        session = new LiveSession(this);
        session.bindPreviewDisplay(surface.getHolder());
        // The preview shows once the surface exists: the holder is handed on again then.
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                session.bindPreviewDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // The listener is set before prepareSessionAsync so that the prepared report has somewhere
        // to go.
        session.setStateListener(this);
        session.prepareSessionAsync();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_start_stop:
                // The click only sends the request. The label and the flag change when the session
                // reports started or stopped.
                if (streaming) {
                    session.stopRtmpSession();
                } else {
                    session.startRtmpSession(liveEntity.getRtmpname());
                }
                break;
            case R.id.live_switch_camera:
                if (session.canSwitchCamera()) {
                    // Alternates the index: 0 becomes 1 and 1 becomes 0.
                    cameraIndex = 1 - cameraIndex;
                    session.switchCamera(cameraIndex);
                }
                break;
            case R.id.live_flash:
                flashOn = !flashOn;
                session.toggleFlash(flashOn);
                break;
            case R.id.live_zoom_in:
                session.zoomInCamera();
                break;
            case R.id.live_zoom_out:
                session.zoomOutCamera();
                break;
            case R.id.back_text:
                // Finishes the screen with transition type 1. The session teardown then happens in
                // onDestroy.
                applyTransition(this, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Set first, so any report handled after this point destroys the session instead of
        // updating a closing screen.
        leaving = true;
        // A streaming session is destroyed once its stop is reported.
        if (!session.stopRtmpSession()) {
            // When stopRtmpSession returns false, no stop report is awaited and the session is
            // destroyed here.
            session.destroyRtmpSession();
        }
        super.onDestroy();
    }

    // The session reports from its own threads; each report is handled on the main thread.

    @Override
    public void onSessionPrepared(int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Preparation finished after the screen began closing, so the session is destroyed
                // instead of streaming.
                if (leaving) {
                    session.destroyRtmpSession();
                    return;
                }
                stateText.setText(R.string.live_prepared);
                startStopButton.setEnabled(true);
                // The button is enabled here, once preparation is done, and streaming starts
                // without waiting for a click.
                session.startRtmpSession(liveEntity.getRtmpname());
            }
        });
    }

    @Override
    public void onSessionStarted(int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                streaming = true;
                stateText.setText(R.string.live_streaming);
                startStopButton.setText(R.string.live_stop);
            }
        });
    }

    @Override
    public void onSessionStopped(int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stop and error both reset the button to start. When leaving, this is where
                // onDestroy's deferred destroy happens.
                streaming = false;
                stateText.setText(R.string.live_stopped);
                startStopButton.setText(R.string.live_start);
                if (leaving) {
                    session.destroyRtmpSession();
                }
            }
        });
    }

    @Override
    public void onSessionError(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                streaming = false;
                // The numeric error code is formatted into the live_error string, so the user sees
                // which code the session gave.
                stateText.setText(getString(R.string.live_error, code));
                startStopButton.setText(R.string.live_start);
                if (leaving) {
                    session.destroyRtmpSession();
                }
            }
        });
    }
}
