/*
 * Exercises the two video screens directly, built from the intent extras the article forms pass.
 * NewsBrokeVideoActivity is driven through Robolectric's ShadowVideoView, whose duration and
 * prepared callback the tests set by hand, with the main looper advanced by idle.
 * VideoUploadActivity reads VideoStore, a small ContentProvider registered under the media store's
 * authority, so its queries see only the rows a test inserts. The playback tests check the play
 * button, swipe seeking, full screen, the orientation lock, the delete result and the saved
 * position. The picker test checks folder grouping, the one video it returns, and the record
 * mode's camera round trip.
 */
package com.drabetro.reporter;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeVideoActivity;
import com.drabetro.reporter_cjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 pick or record a video, J20 play an attachment's video; started as the article forms start them. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppTestBase {

    /**
     * Moves the main looper's clock forward by ms and runs whatever became due, so the screen's
     * delayed posts get to run.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playerPlaysPausesSeeksGoesFullScreenAndDeletes() {
        // A phone without Wi-Fi, on its mobile network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // With the Wi-Fi network info removed, only the mobile network is left. Position 2 is the
        // attachment's index, and the delete result must hand it back unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsBrokeVideoActivity.class)
                .putExtra("position", 2).putExtra("path", "/sdcard/DCIM/Camera/clip.mp4");
        // setup takes the activity through create, start, resume and visible, so the VideoView and
        // its shadow exist before they are read.
        ActivityController<NewsBrokeVideoActivity> controller = Robolectric.buildActivity(NewsBrokeVideoActivity.class, intent).setup();
        NewsBrokeVideoActivity screen = controller.get();

        // The player has the attachment's path; once it is prepared it plays.
        VideoView video = screen.findViewById(R.id.videoview);
        ShadowVideoView player = (ShadowVideoView) shadowOf(video);
        assertEquals("/sdcard/DCIM/Camera/clip.mp4", player.getVideoPath());
        // The shadow plays no real media, so the length is set by hand to 120000 ms. The prepared
        // callback is then called directly with a null player, so the screen's listener must work
        // without the MediaPlayer argument.
        player.setDuration(120000);
        player.getOnPreparedListener().onPrepared(null);
        // The screen's reaction to being prepared may be posted, so the looper runs for 100 ms
        // before isPlaying is checked.
        idle(100);
        assertTrue(video.isPlaying());
        // 120000 ms is shown as minutes and seconds, 02:00, after the separator.
        assertEquals(" / 02:00", ((TextView) screen.findViewById(R.id.total_time)).getText().toString());

        View play = screen.findViewById(R.id.play_btn);
        // One button toggles: the first click pauses, the second plays again.
        play.performClick();
        assertFalse(video.isPlaying());
        play.performClick();
        assertTrue(video.isPlaying());

        // A swipe to the right over a quarter of the screen seeks a quarter of the clip ahead.
        float width = screen.getResources().getDisplayMetrics().widthPixels;
        // Down at x 0 and a move to a quarter of the screen width, both at the same event time.
        // With a 120000 ms clip a quarter is 30000 ms, checked to within 1000 ms.
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, width / 4, 10, 0));
        assertEquals(30000, video.getCurrentPosition(), 1000);

        // Zoom asks for landscape and fills the screen; the rotation keeps it; back returns.
        screen.findViewById(R.id.viewzoom).performClick();
        // Zoom requests landscape, hides the title bar and sets the full-screen window flag, all
        // before any rotation arrives.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(View.GONE, screen.findViewById(R.id.newsbrokevideo_title_layout).getVisibility());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The rotation is simulated by changing resource qualifiers and sending a configuration
        // change; the screen must handle it without finishing.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertFalse(screen.isFinishing());
        // In full screen, back leaves full screen (portrait, title visible) instead of closing the
        // screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.newsbrokevideo_title_layout).getVisibility());
        assertFalse(screen.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        // After the return to portrait, one second of idle lets a delayed step hand the
        // orientation back to the sensor.
        idle(1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, screen.getRequestedOrientation());

        // The lock pins the orientation; back then only unlocks.
        screen.findViewById(R.id.ib_lock_button).performClick();
        // While locked, back only unlocks: the orientation returns to SENSOR, a toast is shown and
        // the screen stays open.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, screen.getRequestedOrientation());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, screen.getRequestedOrientation());
        assertEquals("已解锁", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Delete finishes with RESULT_OK and returns the position extra it was given; -1 in the
        // check would mean the extra was missing.
        screen.findViewById(R.id.newsbrokevideo_delete).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("position", -1));
    }

    /**
     * Builds a screen for path without a position extra and brings it to the playing state the
     * same way the first test does: a 120000 ms duration, the prepared callback and 100 ms of
     * idle.
     */
    private static NewsBrokeVideoActivity playing(String path) {
        NewsBrokeVideoActivity screen = Robolectric.buildActivity(NewsBrokeVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsBrokeVideoActivity.class).putExtra("path", path)).setup().get();
        ShadowVideoView player = (ShadowVideoView) shadowOf((VideoView) screen.findViewById(R.id.videoview));
        player.setDuration(120000);
        player.getOnPreparedListener().onPrepared(null);
        idle(100);
        return screen;
    }

    @Test
    public void aSavedPositionIsUsedOnceAndGoesWithTheView() {
        NewsBrokeVideoActivity screen = playing("/sdcard/a.mp4");
        VideoView video = screen.findViewById(R.id.videoview);
        // A position is set before leaving, so the return can show whether it was kept.
        video.seekTo(30000);
        screen.controlVideo(1); // left while playing, then back
        screen.controlVideo(0);
        // It was playing when left, so it plays again on the way back.
        assertTrue(video.isPlaying());
        video.seekTo(60000);
        screen.findViewById(R.id.play_btn).performClick(); // paused by the user, left and back
        screen.controlVideo(1);
        screen.controlVideo(0);
        assertFalse(video.isPlaying());
        // Paused by the user before leaving, it stays paused on return, at the 60000 ms it had
        // reached.
        assertEquals(60000, video.getCurrentPosition());

        screen.findViewById(R.id.play_btn).performClick();
        screen.controlVideo(1);
        screen.controlVideo(2); // released; another video plays and its screen resumes
        // A second screen for another file is built only after controlVideo(2) on the first.
        NewsBrokeVideoActivity next = playing("/sdcard/b.mp4");
        next.controlVideo(0);
        // The new screen starts at 0, not at the first screen's 60000 ms. A saved position does
        // not carry over to another view once the old one is released.
        assertEquals(0, ((VideoView) next.findViewById(R.id.videoview)).getCurrentPosition());
    }

    /** The media store's video table: rows the test inserts, read back whole or by id. */
    public static class VideoStore extends ContentProvider {
        /**
         * Rows live in the provider instance, so each instance that setupContentProvider creates
         * starts empty.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        /**
         * onCreate returns true so the provider counts as loaded. Only insert and query do any
         * work here.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned uri ends in the _ID the caller put in the values; no id is generated. A
            // test therefore picks its own ids and can pass that uri on as an activity result.
            return ContentUris.withAppendedId(uri, values.getAsLong(MediaStore.Video.VideoColumns._ID));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // The cursor always has these four columns, whatever projection is asked for. The
            // projection, where, args and order are ignored, so rows come back in insert order.
            String[] columns = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                // The whole-table uri returns every row. Any other uri is read as ending in an id
                // and returns only the row with that _ID.
                if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                        || ContentUris.parseId(uri) == row.getAsLong(columns[0])) {
                    cursor.addRow(new Object[]{row.get(columns[0]), row.get(columns[1]), row.get(columns[2]), row.get(columns[3])});
                }
            }
            return cursor;
        }
    }

    /**
     * Inserts go through the resolver, so they reach VideoStore only once it is registered under
     * MediaStore.AUTHORITY. The result is the whole-table uri with the id appended.
     */
    private static Uri addVideo(ContentResolver resolver, long id, String path, String folder, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns._ID, id);
        values.put(MediaStore.Video.VideoColumns.DATA, path);
        values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, folder);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void pickerListsFoldersAndReturnsOneVideoAndRecordReturnsTheClip() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Registered before any insert; until then the resolver has no provider for the media
        // store's authority.
        Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
        addVideo(resolver, 1, "/sdcard/DCIM/Camera/a.mp4", "Camera", 5000);
        addVideo(resolver, 2, "/sdcard/Movies/b.mp4", "Movies", 7000);
        // Three videos in two folders: Camera holds ids 1 and 3, Movies holds id 2.
        addVideo(resolver, 3, "/sdcard/DCIM/Camera/c.mp4", "Camera", 9000);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), VideoUploadActivity.class).putExtra("isRecord", false);
        VideoUploadActivity picker = launch(VideoUploadActivity.class, pick);
        // The picker loads in the background. The big image view turning GONE is the sign this
        // test waits for.
        waitFor(() -> picker.findViewById(R.id.news_content_BigImageView).getVisibility() == View.GONE);

        // All videos first; back shows the folders: all, Camera (2), Movies (1).
        TextView title = picker.findViewById(R.id.title_text);
        assertEquals("所有视频", title.getText().toString());
        GridView grid = picker.findViewById(R.id.galleryitem_grid);
        // All three videos are listed before any folder is chosen.
        assertEquals(3, grid.getAdapter().getCount());
        picker.findViewById(R.id.back_text).performClick();
        idle(500);
        ListView folders = picker.findViewById(R.id.gallerygroup_list);
        // Three folder entries: the all-videos entry plus Camera and Movies, grouped by bucket
        // name.
        assertEquals(3, folders.getAdapter().getCount());
        // Position 1 is Camera because the all-videos entry sits at position 0.
        folders.performItemClick(null, 1, 1);
        idle(500);
        assertEquals("Camera", title.getText().toString());
        // The grid now holds only Camera's two videos, a.mp4 and c.mp4.
        assertEquals(2, grid.getAdapter().getCount());

        View submit = picker.findViewById(R.id.gallery_submit);
        // Submit stays disabled until a video is chosen. Position 1 in the Camera grid is c.mp4,
        // which the result then carries together with its 9000 ms.
        assertFalse(submit.isEnabled());
        grid.performItemClick(null, 1, 1);
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("/sdcard/DCIM/Camera/c.mp4", result.getStringExtra("path"));
        assertEquals(9000, result.getLongExtra("duration", 0));
        assertTrue(result.hasExtra("bitmap")); // the thumbnail (none under Robolectric's media store)

        // Record mode asks the camera app and returns the clip it answered.
        Uri clip = addVideo(resolver, 8, "/sdcard/DCIM/Camera/rec.mp4", "Camera", 3000);
        // The recorded clip is inserted first, with id 8, so the uri the camera answers with
        // resolves through VideoStore to its path and its 3000 ms.
        VideoUploadActivity recorder = launch(VideoUploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoUploadActivity.class).putExtra("isRecord", true));
        // Record mode starts the camera capture at launch with no click. The answered uri is
        // looked up, and the screen finishes with the clip's path and duration.
        Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(clip));
        assertTrue(recorder.isFinishing());
        assertEquals("/sdcard/DCIM/Camera/rec.mp4", shadowOf(recorder).getResultIntent().getStringExtra("path"));
        assertEquals(3000, shadowOf(recorder).getResultIntent().getLongExtra("duration", 0));
    }
}
