package com.baidu.recorder.api;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import com.baidu.recorder.capture.CameraCapture;
import com.baidu.recorder.capture.Encoder;
import com.baidu.recorder.capture.JniRecorder;
import com.baidu.recorder.capture.Recorder;
import com.baidu.recorder.config.AudioConfig;
import com.baidu.recorder.config.VideoConfig;
import com.baidu.recorder.frame.DeviceSupport;
import com.cytero.librarys.utils.FrameProcessor;
import com.baidu.recorder.jni.BRecorderJNI;

/**
 * RtmpSession - Represents a Rtmp session with the given media settings.
 */
public class LiveSession {

    private static final String LOG_TAG = "LiveSession";

    /**
     * These flags are never set to true here, so every session calls loadLibrary again; repeat
     * loads of an already loaded library do nothing.
     */
    private static boolean ffmpegLoaded = false;
    private static boolean recorderLibLoaded = false;

    Recorder recorder = null;
    Encoder encoder = null;
    CameraCapture camera = null;
    private FrameProcessor frameProcessor = null;

    private AudioConfig audioConfig = null;
    private VideoConfig videoConfig = null;

    private Context context = null;
    SessionStateListener stateListener = null;

    boolean prepared = false;
    boolean streaming = false;
    private int zoomFactor = 0;

    /**
     * Construct RtmpSession with the given context
     */
    public LiveSession(Context context) {

        // Native libraries must be loaded before the JNI recorder or encoder touch native code.
        loadLibraries();

        this.context = context;
        prepared = false;
        streaming = false;
        zoomFactor = 0;

        audioConfig = new AudioConfig();
        encoder = new Encoder(audioConfig);
        videoConfig = new VideoConfig();
        camera = new CameraCapture(context, videoConfig);
    }

    /**
     * Construct RtmpSession with the video parameters
     * @param videoWidth - The video frame's width
     * @param videoHeight - The video frame's height
     * @param fps - The video frame's frame rate
     * @param videoBitrate - The video bitrate
     */
    public LiveSession(Context parent, int videoWidth, int videoHeight, int fps, int videoBitrate) {
        // If validation fails the session keeps the default config and only logs the error; the
        // caller gets no exception.
        this(parent);
        try {
            validateParameters(videoWidth, videoHeight, fps, videoBitrate, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.toString());

            return;
        }

        videoConfig.setWidth(videoWidth);
        videoConfig.setHeight(videoHeight);
        videoConfig.setMaxFrameRate(fps);
        videoConfig.setBitRate(videoBitrate);
    }

    /**
     * Construct RtmpSession with the video parameters
     * @param videoWidth - The video frame's width
     * @param videoHeight - The video frame's height
     * @param fps - The video frame's frame rate
     * @param videoBitrate - The video bitrate
     * @param deviceOrientation - The orientation of the capture device
     */
    public LiveSession(Context parent, int videoWidth, int videoHeight, int fps, int videoBitrate, int deviceOrientation) {
        this(parent);

        try {
            validateParameters(videoWidth, videoHeight, fps, videoBitrate, deviceOrientation);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.toString());

            return;
        }

        videoConfig.setWidth(videoWidth);
        videoConfig.setHeight(videoHeight);
        videoConfig.setMaxFrameRate(fps);
        videoConfig.setBitRate(videoBitrate);
        videoConfig.setRotation(deviceOrientation);
    }

    private void loadLibraries() {
        try {
            Log.d(LOG_TAG, "Loading libraries for BRecorder...");
            // ffmpeg is loaded first because the recorder library depends on it.
            if (!ffmpegLoaded) System.loadLibrary("ffmpeg");
            if (!recorderLibLoaded) System.loadLibrary("recorder");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts non-negative sizes, fps from 0 to 30, bitrate at least 100000 and orientation 0 or
     * 1. A zero size passes.
     */
    private void validateParameters(int width, int height, int fps, int bitrate, int deviceOrientation)
            throws Throwable {

        if (width < 0 || height < 0 || fps < 0 || fps > 30 || bitrate < 100000 ||
                (deviceOrientation != 1 && deviceOrientation != 0)) {
            throw new Throwable("Illigal parameters error!");
        }
    }

    /**
     * Binds the {@link android.view.SurfaceHolder} to a camera that is then used to record the video.
     * @param holder - Input SurfaceHolder
     */
    public void bindPreviewDisplay(SurfaceHolder holder) {
        camera.setPreviewDisplay(holder);
    }

    public boolean canSwitchCamera() {
        return camera.canSwitchCamera();
    }

    /**
     * Cancels the currently going on zooming operation. The camera will
     * zoom to level 0.
     */
    public void cancelZoomCamera() {
        // zoomFactor changes only when the camera accepts the level, so it always mirrors the last
        // accepted zoom.
        if (camera.setZoomLevel(0))
            zoomFactor = 0;
    }

    /**
     * Destroys the current Rtmp session.
     */
    public void destroyRtmpSession() {
        // Does nothing before preparation finishes, so camera and encoder are kept in that case.
        if (prepared) {
            Log.d(LOG_TAG, "Destroying RtmpSession...");

            prepared = false;

            if (camera != null) {
                camera.stopPreview();
                camera = null;
            }

            if (encoder != null) {
                encoder.release();
                encoder = null;
            }

            // Safe to reach only when prepared, since initRecorder ran before prepared was set.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Focuses the camera on the provided x, y coordinates
     */
    public void focusToPosition(int x, int y) {
        camera.focusToPosition(x, y);
    }

    /**
     * Get the camera zoom level of the currently zooming.
     */
    public int getCurrentZoomFactor() {
        return zoomFactor;
    }

    public int getMaxZoomFactor() {
        return camera.getMaxZoomFactor();
    }

    /**
     * Prepares the video session in the background.
     * The StateListener notifies after the session is prepared.
     */
    public void prepareSessionAsync() {
        // Preparing runs on a new thread; two fast calls can both start it, because prepared is
        // set only at the end.
        if (!prepared) {
            new Thread(new PrepareTask(this)).start();
        }
    }

    final void initProcessor() {
        frameProcessor = new FrameProcessor();
        // Orientation 1 from the constructor turns on mirroring, matching camera index 1 in
        // switchCamera.
        frameProcessor.setMirrored(videoConfig.getRotation() == 1);
        // Portrait devices need frames rotated so output stays in the configured width and height.
        frameProcessor.setRotated(!DeviceSupport.isLandscape(context));
        frameProcessor.setInputSize(videoConfig.getWidth(), videoConfig.getHeight());
    }

    final void initRecorder() {
        // Must run after initProcessor, since the output size is read from the rotator.
        recorder = new JniRecorder();
        ((JniRecorder)recorder).setProcessor(frameProcessor);
        // Audio gets bytesPerSample where the channel count is expected; with defaults both equal
        // 2.
        recorder.setAudioOptions(BRecorderJNI.AudioSampleFormat.AudioSampleFormatS16.ordinal(),
                audioConfig.getBytesPerSample(), audioConfig.getSampleRate(), 64000);
        recorder.setVideoOptions(BRecorderJNI.VideoFrameFormat.VideoFrameFormatNV21.ordinal(),
                frameProcessor.getWidth(), frameProcessor.getHeight(), videoConfig.getBitRate());
        recorder.setListener(stateListener);
    }

    /**
     * Set the camera zoom level for the currently zooming operation.
     * @param zoomFactor - The camera zoom level factor
     * @return true - if the zoom operation is allowed at that zoom level, else return false.
     */
    public boolean setCameraZoomLevel(int zoomFactor) {
        boolean supported = camera.setZoomLevel(zoomFactor);
        if (supported)
            this.zoomFactor = zoomFactor;

        return supported;
    }

    /**
     * Sets the state listener for RTMP Session.
     */
    public void setStateListener(SessionStateListener stateChangeListener) {
        // Set this before prepareSessionAsync; the recorder takes the listener only in
        // initRecorder.
        stateListener = stateChangeListener;
        encoder.setListener(stateChangeListener);
        camera.setListener(stateChangeListener);
    }

    /**
     * Starts the camera preview.
     */
    public void startPreview() {
        camera.startPreview();
    }

    /**
     * Starts the rtmp mSession.
     */
    public boolean startRtmpSession(final String destUrl) {
        // Returns true once the start thread is queued; a failed open is reported later as error
        // -2.
        if (prepared && !streaming) {
            Log.d(LOG_TAG, "Starting RtmpSession...");

            new Thread(new StartTask(this, destUrl)).start();

            return true;
        }

        return false;
    }

    /**
     * Stops the currently {@link #startPreview()} going on the preview.
     */
    public void stopPreview() {
        camera.stopPreview();
    }

    /**
     * Stops the rtmp session.
     */
    public boolean stopRtmpSession() {
        // Stopping is asynchronous; streaming goes false only after the recorder stops.
        if (prepared && streaming) {
            Log.d(LOG_TAG, "Stopping RtmpSession...");

            new Thread(new StopTask(this)).start();

            return true;
        }

        return false;
    }

    /**
     * Switches the currently going on Camera. The camera switches to provided camera by camera index.
     */
    public void switchCamera(int cameraInd) {
        camera.switchCamera(cameraInd);

        if (frameProcessor != null) {
            // Camera 1 is mirrored, matching the rotation 1 rule in initProcessor.
            frameProcessor.setMirrored(cameraInd == 1);
        }

        // A switched camera starts unzoomed, so the tracked level is reset.
        zoomFactor = 0;
    }

    /**
     * Toggles the flash light for the camera, if possible.
     */
    public void toggleFlash(boolean value) {
        camera.toggleFlash(value);
    }

    /**
     * Starts the zooming operation and returns true if camera is allowed to zoom the the next zoom level
     */
    public boolean zoomInCamera() {
        // The next level is asked of the camera first; the count moves only on success, so bounds
        // stay with the camera.
        boolean success = camera.setZoomLevel(zoomFactor + 1);
        if (success)
            zoomFactor++;

        return success;
    }

    /**
     * Starts the zoomOut operation and returns true if camera is allowed to zoom the the previous zoom level
     */
    public boolean zoomOutCamera() {
        boolean success = camera.setZoomLevel(zoomFactor - 1);
        if (success)
            zoomFactor--;

        return success;
    }

    /**
     * Background prepare step started by prepareSessionAsync.
     */
    static class PrepareTask implements Runnable {
        final LiveSession session;

        PrepareTask(LiveSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            // Encoder is prepared before preview; if either fails, the microphone is let go, error -1
            // is reported and prepared stays false.
            if (!session.encoder.prepare() || !session.camera.startPreview()) {
                session.encoder.release();
                if (session.stateListener != null) {
                    session.stateListener.onSessionError(-1);
                }

                return;
            }

            session.initProcessor();
            session.initRecorder();

            // Set only after the recorder exists, so later calls can rely on it.
            session.prepared = true;
            if (session.stateListener != null) {
                session.stateListener.onSessionPrepared(0);
            }
        }
    }

    /**
     * Background start step: opens the stream, then attaches the recorder to both sources.
     */
    static class StartTask implements Runnable {
        final LiveSession session;
        final String streamUrl;

        StartTask(LiveSession session, String streamUrl) {
            this.session = session;
            this.streamUrl = streamUrl;
        }

        @Override
        public void run() {
            // A negative result means the open failed; the sources stay detached and error -2 is
            // reported.
            if (session.recorder.open(this.streamUrl)< 0) {
                if (session.stateListener != null) {
                    session.stateListener.onSessionError(-2);
                }

                return;
            }

            // Sources get the recorder only after a good open, so no frames reach a closed stream.
            session.encoder.setRecorder(session.recorder);
            session.camera.setRecorder(session.recorder);

            session.streaming = true;
            if (session.stateListener != null) {
                session.stateListener.onSessionStarted(0);
            }
        }
    }

    /**
     * Background stop step: detaches both sources, then closes the recorder.
     */
    static class StopTask implements Runnable {
        final LiveSession session;

        StopTask(LiveSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            // Detaching first stops the encoder and camera from pushing data into the closing recorder.
            session.encoder.setRecorder(null);
            session.camera.setRecorder(null);

            Log.d(LOG_TAG, "Stopping mRecorder...");
            int ret = session.recorder.stop();
            Log.d(LOG_TAG, "mRecorder was stopped...");
            // Cleared whatever stop returned, so the session can be started again even after error -3.
            session.streaming = false;

            if (session.stateListener != null) {
                if (ret < 0)
                    session.stateListener.onSessionError(-3);
                else
                    session.stateListener.onSessionStopped(0);
            }
        }
    }
}
