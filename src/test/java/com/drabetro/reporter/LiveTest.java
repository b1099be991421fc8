/*
 * Walks the live-broadcast flow from the main screen: the topic form rejects a title longer than
 * 36 characters, then creates a room on the test CMS server and opens the recording screen, which
 * streams through BRecorderJNI. The camera and microphone are shadows set up before the screen
 * opens, and the test reaches the screen's camera through reflection to feed preview frames and
 * read its parameters.
 */
package com.drabetro.reporter;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.recorder.jni.BRecorderJNI;
import com.drabetro.reporter.activity.DrabeTroLiveRecordActivity;
import com.drabetro.reporter_cjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 live, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest extends AppTestBase {

    @Test
    public void topicIsCheckedThenRoomIsCreatedAndStreamedUntilLeft() throws Exception {
        // Two cameras are registered so that switching from camera 0 to camera 1 has somewhere to
        // go.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // Each read sleeps 20 ms and fills the whole requested range with ones, so audio arrives
        // steadily and recorder.audioBytes grows.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20); // a microphone delivers in real time
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(buffer, offset, offset + size, (byte) 1);
                return size;
            }
        });

        Activity main = mainScreen();
        main.findViewById(R.id.main_live).performClick();
        Activity form = follow(main);
        // 37 characters is one over the limit; the same text cut to 36 is accepted below.
        char[] topic = new char[37];
        Arrays.fill(topic, '题');
        ((EditText) form.findViewById(R.id.newsbrokeedit_title)).setText(new String(topic));
        ((EditText) form.findViewById(R.id.newsbrokeedit_content)).setText("现场直播");
        form.findViewById(R.id.newsbrokeedit_send).performClick();
        assertEquals(form.getString(R.string.title_not_gt_36), ShadowToast.getTextOfLatestToast());
        // The rejected title never reaches the server, so no live room exists.
        assertTrue(cms.lives().isEmpty());

        ((EditText) form.findViewById(R.id.newsbrokeedit_title)).setText(new String(topic, 0, 36));
        form.findViewById(R.id.newsbrokeedit_send).performClick();
        waitFor(form::isFinishing);
        // The form finishes itself and the recording screen is started with the intent it left
        // behind, built here with its own controller so it can be destroyed later.
        Intent next = shadowOf(form).getNextStartedActivity();
        ActivityController<DrabeTroLiveRecordActivity> record =
                Robolectric.buildActivity(DrabeTroLiveRecordActivity.class, next).setup();
        TextView state = record.get().findViewById(R.id.live_state);
        String streaming = record.get().getString(R.string.live_streaming);

        // Prepared, then started on the room's address.
        waitFor(() -> streaming.equals(state.getText().toString()));
        BRecorderJNI recorder = BRecorderJNI.latest;
        // The recorder is pushed to the room's rtmpname address returned by the server, and the
        // room keeps the form's content as its description.
        assertEquals(cms.lives().get(0).rtmpname, recorder.url);
        assertEquals("现场直播", cms.lives().get(0).description);

        waitFor(() -> recorder.audioBytes > 0);
        Camera camera = (Camera) field(field(field(record.get(), "session"), "camera"), "camera");
        // 1280 × 720 × 3 / 2 = 1382400 bytes, the size of one YUV 4:2:0 preview frame at 1280×720;
        // exactly one frame reaches the recorder.
        shadowOf(camera).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        assertEquals(1, recorder.videoFrames);

        // The session's controls reach the camera: flash, zoom, focus on a touch, switch camera.
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        // Zoom support and a maximum of 4 are set on the camera first, so one zoom-in tap moves
        // zoom from 0 to 1.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "4");
        camera.setParameters(parameters);
        record.get().findViewById(R.id.live_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        record.get().findViewById(R.id.live_zoom_in).performClick();
        assertEquals(1, camera.getParameters().getZoom());
        View surface = record.get().findViewById(R.id.live_surface);
        // A single ACTION_UP at (200, 150) on the preview surface is enough to request autofocus.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 150, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        record.get().findViewById(R.id.live_switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Switching opens camera 1 and releases the old one, so the session's camera is read again
        // for the checks that follow.
        assertTrue(shadowOf(camera).isReleased());
        camera = (Camera) field(field(field(record.get(), "session"), "camera"), "camera");

        record.get().findViewById(R.id.live_start_stop).performClick();
        waitFor(() -> record.get().getString(R.string.live_stopped).equals(state.getText().toString()));
        // Stopping closes the recorder while the screen stays open, so it can be started again
        // with the same button.
        assertTrue(!recorder.opened);

        // Started again, its timestamps from zero, then left while streaming.
        record.get().findViewById(R.id.live_start_stop).performClick();
        waitFor(() -> streaming.equals(state.getText().toString()));
        waitFor(() -> recorder.firstAudioPts >= 0);
        // A restarted stream begins its audio timestamps at 0 instead of going on from the first
        // run.
        assertEquals(0, recorder.firstAudioPts);
        record.pause().stop().destroy();
        // Destroying the screen while streaming releases both the recorder and the current camera.
        waitFor(() -> recorder.released);
        assertTrue(shadowOf(camera).isReleased());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class of owner, not its superclasses, so each
        // name must be declared on that exact class.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
