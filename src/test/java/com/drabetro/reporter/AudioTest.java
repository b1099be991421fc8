package com.drabetro.reporter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.activities.AudioRecordActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeAudioActivity;
import com.drabetro.reporter.helper.AudioRecorder;
import com.drabetro.reporter_cjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 record audio and J18 play an attachment's audio, started as the quick article screen starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioTest.Microphone.class, AudioTest.Player.class})
public class AudioTest extends AppTestBase {

    /**
     * The host's microphone: a stopped recorder leaves an AMR file at its output path, if its folder is still there.
     * As on a device, stop() refuses a recorder that is not recording, start() fails while busy, and a silent stop throws.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static boolean busy, silent;

        @Implementation
        @Override
        protected void start() {
            if (busy) {
                throw new IllegalStateException("start failed.");
            }
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException("stop() in state " + getState());
            }
            super.stop();
            if (silent) {
                throw new RuntimeException("stop failed.");
            }
            if (!new File(getOutputPath()).getParentFile().isDirectory()) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n0123456789".getBytes("US-ASCII"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The host's player refuses prepare() unless it has a new source or is stopped, and stop() before a source, as a device does. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void prepare() {
            if (getState() != State.INITIALIZED && getState() != State.STOPPED) {
                throw new IllegalStateException("prepare() in state " + getState());
            }
            super.prepare();
        }

        @Implementation
        @Override
        protected void _stop() {
            if (getState() == State.IDLE) {
                throw new IllegalStateException("stop() in state IDLE");
            }
            super._stop();
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a record-screen button; the screen ignores taps within 300 ms. */
    private static void tap(Activity screen, int id, long waitMillis) throws InterruptedException {
        screen.findViewById(id).performClick();
        Thread.sleep(waitMillis);
    }

    private static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The clips in the recordings folder, less the play-back copy. */
    private static File[] clips() {
        return new File(AppConstants.audioDirPath).listFiles((dir, name) -> !name.equals("tmpRecord.amr"));
    }

    private static AudioRecordActivity recordScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioRecordActivity.class);
        intent.putExtra("isFromNewsBrokeEdit", true);
        return launch(AudioRecordActivity.class, intent);
    }

    @Test
    public void recordPauseGoOnFinishThenDeleteOrUse() throws Exception {
        AudioRecordActivity screen = recordScreen();
        tap(screen, R.id.audio_record_btn, 400);
        idle(1200); // the timer ticks every 100 ms or a little more
        tap(screen, R.id.audio_record_btn, 400); // pause, within the second the piece began
        // Play back what is recorded so far, then pause it.
        String temp = new File(AppConstants.audioDirPath, "tmpRecord.amr").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(screen, R.id.audio_play_btn, 400);
        assertTrue(screen.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_play_Text).getVisibility());
        tap(screen, R.id.audio_play_btn, 400);
        assertFalse(screen.mediaPlayer.isPlaying());
        tap(screen, R.id.audio_record_btn, 400); // go on
        idle(1200);
        assertEquals("00:02", ((TextView) screen.findViewById(R.id.audio_centerText)).getText().toString());
        tap(screen, R.id.audio_finish_btn, 0);
        idle(0);
        assertEquals(1, clips().length);
        assertEquals(16 + 10, clips()[0].length()); // both pieces once, the second without its header
        answer(R.id.alertdialog_cancel); // delete
        assertEquals(0, clips().length);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());

        tap(screen, R.id.audio_record_btn, 400); // a clip under a second
        tap(screen, R.id.audio_finish_btn, 0);
        idle(0);
        answer(R.id.alertdialog_certain); // use
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(new File(result.getStringExtra("path")).length() > 0);
        assertEquals(0, result.getIntExtra("time", -1));
    }

    @Test
    public void muteRecordFinishAndUseWithoutPlayingBack() throws Exception {
        ActivityController<AudioRecordActivity> controller = Robolectric.buildActivity(AudioRecordActivity.class).setup();
        AudioRecordActivity screen = controller.get();
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        screen.findViewById(R.id.feedback_submit_top_layout).performClick(); // mute
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        tap(screen, R.id.audio_record_btn, 400);
        tap(screen, R.id.audio_finish_btn, 0);
        idle(0);
        answer(R.id.alertdialog_certain); // use
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(new File(shadowOf(screen).getResultIntent().getStringExtra("path")).delete()); // the clip, left to no other case
        controller.pause().stop().destroy();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void missingRecordingIsTold() throws Exception {
        AudioRecordActivity screen = recordScreen();
        tap(screen, R.id.audio_record_btn, 0);
        idle(1000);
        // The recordings folder is gone (cleared) before the clip is finished.
        for (File f : new File(AppConstants.audioDirPath).listFiles()) {
            f.delete();
        }
        new File(AppConstants.audioDirPath).delete();
        tap(screen, R.id.audio_finish_btn, 0);
        idle(0);
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void recorderKeepsWhatItRecorded() throws Exception {
        AudioRecorder recorder = new AudioRecorder(RuntimeEnvironment.getApplication());
        recorder.startRecording(); // a take without pauses
        recorder.stopRecording();
        assertEquals(16, recorder.getRecordedFile().length());
        recorder.startRecording(); // a take with a pause (a piece lasts more than the millisecond that names it)
        Thread.sleep(5);
        recorder.pauseRecording();
        recorder.stopRecording();
        assertEquals(16, recorder.getRecordedFile().length());
        var app = RuntimeEnvironment.getApplication(); // an empty or a short piece adds nothing
        recorder.mergeSegments(Arrays.asList(file(app, "a", 16), file(app, "b", 0), file(app, "c", 3), file(app, "d", 16)), false);
        assertEquals(16 + 10, recorder.mergedFile.length());
        Microphone.busy = true; // the microphone is taken: start fails, and stop has nothing to stop
        recorder.startRecording();
        recorder.stopRecording();
        Microphone.busy = false;
        Microphone.silent = true; // stopped before any audio was written: stop fails
        recorder.startRecording();
        recorder.stopRecording();
        Microphone.silent = false;
    }

    @Test
    public void playsWithCountdownAndDeleteReturnsPosition() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsBrokeAudioActivity.class);
        intent.putExtra("position", 2);
        intent.putExtra("path", clip.getAbsolutePath());
        intent.putExtra("time", 3);
        Activity screen = launch(NewsBrokeAudioActivity.class, intent);
        TextView time = screen.findViewById(R.id.newsbrokeaudio_time);
        assertEquals("3\"", time.getText().toString());

        screen.findViewById(R.id.newsbrokeaudio_play).performClick();
        idle(1100);
        assertEquals("2\"", time.getText().toString());
        idle(2500);
        assertEquals("3\"", time.getText().toString());

        screen.findViewById(R.id.newsbrokeaudio_delete).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("position", -1));

        // Played again and then destroyed by the system: the countdown and the playback end with it.
        ActivityController<NewsBrokeAudioActivity> again = Robolectric.buildActivity(NewsBrokeAudioActivity.class, intent).setup();
        again.get().findViewById(R.id.newsbrokeaudio_play).performClick();
        again.pause().stop().destroy();
        idle(1100);
        assertEquals("3\"", ((TextView) again.get().findViewById(R.id.newsbrokeaudio_time)).getText().toString());
    }
}
