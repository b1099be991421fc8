/*
 * Runs one Android camera at a time: startPreview opens the camera at cameraIndex, applies the
 * VideoConfig size, format, focus mode and orientation, and registers a single preview buffer,
 * while stopPreview releases it. The methods that touch camera or holder are synchronized on the
 * instance, so switching, zoom, flash and focus never interleave with opening or closing. Frames
 * reach the current recorder through forwardPreviewFrame, which reads the volatile recorder
 * without the lock, so setRecorder can attach or detach a recorder at any time; with none set,
 * frames are dropped.
 */
package com.baidu.recorder.capture;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.baidu.recorder.config.VideoConfig;

import java.util.Collections;
import java.util.List;

/**
 * Video source of the session: runs the camera preview at the VideoConfig size and hands each
 * preview frame to the recorder while one is set.
 */
public class CameraCapture extends ListenerHolder {

    private final VideoConfig config;
    private SurfaceHolder holder;
    private Camera camera;
    private int cameraIndex = 0;
    private volatile Recorder recorder;

    /** The one preview buffer, handed back to the camera after each frame. */
    byte[] previewBuffer;

    public CameraCapture(Context context, VideoConfig config) {
        this.config = config;
    }

    /**
     * Static and keyed on the owner; the frame's full array length is passed as its size, and the
     * timestamp comes from the monotonic elapsedRealtime clock at delivery.
     */
    static void forwardPreviewFrame(CameraCapture owner, byte[] frame) {
        Recorder target = owner.recorder;
        if (target != null) {
            target.supplyVideoFrame(frame, frame.length, SystemClock.elapsedRealtime());
        }
    }

    public void setRecorder(Recorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Kept even with no camera open so that startPreview can attach it later; a failure to attach
     * is only logged.
     */
    public synchronized void setPreviewDisplay(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                Log.e("CameraCapture", e.toString());
            }
        }
    }

    /**
     * Opens the current camera and starts its preview; false when the camera cannot be used.
     */
    public synchronized boolean startPreview() {
        if (camera != null) {
            return true;
        }
        try {
            camera = Camera.open(cameraIndex);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(config.getWidth(), config.getHeight());
            parameters.setPreviewFormat(config.getImageFormat());
            // Only a mode the camera lists is requested; otherwise the camera keeps its default
            // focus mode.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(config.getFocusMode())) {
                parameters.setFocusMode(config.getFocusMode());
            }
            camera.setParameters(parameters);
            camera.setDisplayOrientation(config.getPreviewOrientation());
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
            // Sized for 12 bits per pixel, as in NV21: a 640x480 preview needs 640*480*3/2 =
            // 460800 bytes.
            previewBuffer = new byte[config.getWidth() * config.getHeight() * 3 / 2];
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(new PreviewForwarder(this));
            camera.startPreview();
            return true;
        } catch (Exception e) {
            Log.e("CameraCapture", e.toString());
            // Releases a camera that opened but failed later, so a retry can open it again; if
            // open itself failed, camera is null and this does nothing.
            stopPreview();
            return false;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean canSwitchCamera() {
        return Camera.getNumberOfCameras() > 1;
    }

    public synchronized void switchCamera(int index) {
        if (index == cameraIndex || index < 0 || index >= Camera.getNumberOfCameras()) {
            return;
        }
        boolean previewing = camera != null;
        stopPreview();
        cameraIndex = index;
        // Preview restarts only if it was running; a failed restart is reported through the
        // inherited listener with -1, and the camera then stays closed.
        if (previewing && !startPreview() && listener != null) {
            listener.onSessionError(-1);
        }
    }

    public synchronized boolean setZoomLevel(int level) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Levels run from 0 to getMaxZoom inclusive; anything outside, or a camera without zoom,
        // returns false and leaves the zoom unchanged.
        if (!parameters.isZoomSupported() || level < 0 || level > parameters.getMaxZoom()) {
            return false;
        }
        parameters.setZoom(level);
        camera.setParameters(parameters);
        return true;
    }

    public synchronized int getMaxZoomFactor() {
        if (camera == null || !camera.getParameters().isZoomSupported()) {
            return 0;
        }
        return camera.getParameters().getMaxZoom();
    }

    public synchronized void toggleFlash(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Turning the torch off restores the configured flash mode rather than forcing it off; a
        // mode the camera does not list is skipped silently.
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : config.getFlashMode();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Focuses on the point (x, y) of the preview surface.
     */
    public synchronized void focusToPosition(int x, int y) {
        if (camera == null || holder == null) {
            return;
        }
        Rect frame = holder.getSurfaceFrame();
        Camera.Parameters parameters = camera.getParameters();
        if (frame != null && frame.width() > 0 && frame.height() > 0 && parameters.getMaxNumFocusAreas() > 0) {
            // Maps surface pixels to the camera's -1000..1000 area space: on a 1080-wide surface,
            // x = 540 gives 540*2000/1080 - 1000 = 0, the centre.
            int cx = x * 2000 / frame.width() - 1000;
            int cy = y * 2000 / frame.height() - 1000;
            // A 200-unit square around the point, clipped to the area bounds and given the highest
            // weight of 1000.
            Rect area = new Rect(Math.max(cx - 100, -1000), Math.max(cy - 100, -1000),
                    Math.min(cx + 100, 1000), Math.min(cy + 100, 1000));
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(parameters);
        }
        // Runs even when no focus area could be set, so the camera still refocuses on its default
        // region.
        camera.cancelAutoFocus();
        camera.autoFocus(null);
    }
}
