package com.drabetro.reporter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabetro.cloud.activities.broken.NewsBrokeVideoActivity;
import com.drabetro.reporter_cjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 pick or record a video, J20 play an attachment's video; started as the article forms start them. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppTestBase {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playerPlaysPausesSeeksGoesFullScreenAndDeletes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsBrokeVideoActivity.class)
                .putExtra("position", 2).putExtra("path", "/sdcard/DCIM/Camera/clip.mp4");
        ActivityController<NewsBrokeVideoActivity> controller = Robolectric.buildActivity(NewsBrokeVideoActivity.class, intent).setup();
        NewsBrokeVideoActivity screen = controller.get();

        // The player has the attachment's path; once it is prepared it plays.
        VideoView video = screen.findViewById(R.id.videoview);
        ShadowVideoView player = (ShadowVideoView) shadowOf(video);
        assertEquals("/sdcard/DCIM/Camera/clip.mp4", player.getVideoPath());
        player.setDuration(120000);
        player.getOnPreparedListener().onPrepared(null);
        idle(100);
        assertTrue(video.isPlaying());
        assertEquals(" / 02:00", ((TextView) screen.findViewById(R.id.total_time)).getText().toString());

        View play = screen.findViewById(R.id.play_btn);
        play.performClick();
        assertFalse(video.isPlaying());
        play.performClick();
        assertTrue(video.isPlaying());

        // A swipe to the right over a quarter of the screen seeks a quarter of the clip ahead.
        float width = screen.getResources().getDisplayMetrics().widthPixels;
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, width / 4, 10, 0));
        assertEquals(30000, video.getCurrentPosition(), 1000);

        // Zoom asks for landscape and fills the screen; the rotation keeps it; back returns.
        screen.findViewById(R.id.viewzoom).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(View.GONE, screen.findViewById(R.id.newsbrokevideo_title_layout).getVisibility());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.newsbrokevideo_title_layout).getVisibility());
        assertFalse(screen.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        idle(1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, screen.getRequestedOrientation());

        screen.findViewById(R.id.newsbrokevideo_delete).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("position", -1));
    }
}
