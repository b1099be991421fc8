/*
 * Exercises the photo gallery, the preview and the upload picker against a ContentProvider
 * registered under the MediaStore authority. That provider answers every query with the same three
 * images, two in Camera and one in Screenshots. It answers every call by recording the argument
 * path and returning an image content uri whose id is that path's index. AsyncTask work is only
 * queued in backgroundWork, so each gallery launch runs its queued scan by hand and then waits for
 * the grid to fill. Selections come back as string lists in result intents, read from the shadow
 * activities.
 */
package com.drabetro.reporter;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.PicUploadActivity;
import com.drabetro.reporter_cjy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 pick photos, J15 preview photos, J16 photo picker with strip. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest extends AppTestBase {
    /**
     * gallery() removes and runs the head of this queue; if no scan was queued, remove(0) throws
     * IndexOutOfBoundsException.
     */
    private final List<Runnable> backgroundWork = new ArrayList<>();
    /**
     * Kept so the camera test can turn the output uri back into the path the app passed to call().
     */
    private MediaStandIn media;

    /** The media provider's stand-in: two albums of images, answered by album name; a scanned file gets a content uri. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Paths handed to call(), in order; a path's index here is the id of the content uri
         * returned for it.
         */
        private final List<String> scanned = new ArrayList<>();

        /**
         * Uri, projection, selection and sort order are ignored: every query gets a fresh cursor
         * with the same three rows, so splitting photos by album is left to the gallery.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            images.addRow(new Object[]{"/sdcard/DCIM/Camera/a.jpg", "Camera"});
            images.addRow(new Object[]{"/sdcard/DCIM/Camera/b.jpg", "Camera"});
            images.addRow(new Object[]{"/sdcard/Pictures/Screenshots/c.jpg", "Screenshots"});
            return images;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(arg);
            Bundle out = new Bundle();
            // The id is the list size minus one, so the first path gets id 0 and the second id 1,
            // and scanned.get(id) maps the uri back to its path.
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned.size() - 1));
            return out;
        }

        /**
         * Returning true lets the provider be used; the remaining overrides answer null or 0.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void twoAlbums() {
        // Creates the provider and registers it under MediaStore.AUTHORITY, so the app's media
        // queries and calls reach it.
        media = Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        // The gallery's scan runs after the screen is up, as on a device.
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
    }

    private PicGalleryActivity gallery(Intent intent) {
        PicGalleryActivity gallery = launch(PicGalleryActivity.class, intent);
        // Runs the scan this launch queued on the test thread; until it runs, the grid has no
        // items.
        backgroundWork.remove(0).run();
        waitFor(() -> grid(gallery).getCount() > 0);
        return gallery;
    }

    /** The intent as another screen receives it: a copy, its lists included, as the system delivers it. */
    private static Intent delivered(Intent intent) {
        // Writing and re-reading through a Parcel gives a separate Intent with its own
        // unmarshalled extras, so lists the gallery changes are not the picker's objects.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading must restart at position 0, where the intent was written.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static ListAdapter grid(Activity gallery) {
        return (ListAdapter) ((AdapterView<?>) gallery.findViewById(R.id.galleryitem_grid)).getAdapter();
    }

    /** Taps the select mark of a photo in the album's grid. */
    private static void toggle(Activity gallery, int position) {
        AdapterView<?> grid = gallery.findViewById(R.id.galleryitem_grid);
        // Builds a new item view for the position from the adapter and clicks its select mark,
        // without needing laid-out grid children.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_picturelist_select).performClick();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void galleryListsAlbumsStopsAtMaxPreviewsAndReturnsSelection() {
        // As the material screen starts it.
        Intent intent = new Intent().putExtra("max", 2).putStringArrayListExtra("selectPhotos", new ArrayList<String>());
        PicGalleryActivity gallery = gallery(intent);
        // Three photos, both albums together, under the all-photos title.
        assertEquals(3, grid(gallery).getCount()); // all photos
        assertEquals(gallery.getString(R.string.gallery_allphoto), title(gallery));

        AdapterView<?> albums = gallery.findViewById(R.id.gallerygroup_list);
        // Three rows: all photos at 0, Camera at 1, Screenshots at 2, whose label counts its one
        // photo.
        assertEquals(3, albums.getAdapter().getCount());
        TextView second = albums.getAdapter().getView(2, null, albums).findViewById(R.id.item_gallerygroup_title);
        assertEquals("Screenshots(1)", second.getText().toString());
        // Position 1 selects Camera, which then shows only a.jpg and b.jpg, in provider order.
        albums.performItemClick(null, 1, 1);
        assertEquals("Camera", title(gallery));
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/Camera/b.jpg"),
                Arrays.asList(grid(gallery).getItem(0), grid(gallery).getItem(1)));

        toggle(gallery, 0);
        toggle(gallery, 1);
        albums.performItemClick(null, 2, 2);
        // A third pick with max 2 is refused: the toast names the limit 2 and the submit label
        // stays at 确定(2).
        toggle(gallery, 0);
        assertEquals(gallery.getString(R.string.select_image_left) + 2 + gallery.getString(R.string.select_image_right),
                ShadowToast.getTextOfLatestToast());
        assertEquals("确定(2)", ((TextView) gallery.findViewById(R.id.gallery_submit)).getText().toString());

        // The preview pages through the selection; its select mark takes the shown photo off.
        gallery.findViewById(R.id.gallery_preview).performClick();
        // The title is page/total over the selection: 1/2 on a.jpg, then 2/2 after moving to page
        // 1.
        assertEquals("1/2", title(gallery));
        ((ViewPager) gallery.findViewById(R.id.gallerypreview_viewpager)).setCurrentItem(1);
        assertEquals("2/2", title(gallery));
        // Unmarking the shown b.jpg drops the count to 1; the second click marks it again, so both
        // are returned.
        gallery.findViewById(R.id.gallery_select).performClick();
        assertEquals("确定(1)", ((TextView) gallery.findViewById(R.id.gallery_submit)).getText().toString());
        gallery.findViewById(R.id.gallery_select).performClick();

        gallery.findViewById(R.id.gallery_submit).performClick();
        assertTrue(gallery.isFinishing());
        ShadowActivity result = shadowOf(gallery);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The result lists the selection in the order it was picked.
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/Camera/b.jpg"),
                result.getResultIntent().getStringArrayListExtra("selectPhotos"));
    }

    @Test
    public void previewDeletesShownPhotoAndReturnsTheRest() {
        // As the quick article screen starts it for an attached photo.
        Intent intent = new Intent().putStringArrayListExtra("photoList", new ArrayList<>(Arrays.asList("/p/1.jpg", "/p/2.jpg", "/p/3.jpg")))
                .putExtra("index", 1).putExtra("isFromNewsBrokeEdit", true);
        PicPreviewActivity preview = launch(PicPreviewActivity.class, intent);
        ViewPager pager = preview.findViewById(R.id.gallerypreview_viewpager);
        // Index 1 opens the pager on the second photo.
        assertEquals(1, pager.getCurrentItem());

        // Deleting the shown /p/2.jpg leaves two pages, and the current item is then 0.
        preview.findViewById(R.id.picpreview_delete).performClick();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Back returns the remaining paths under selectPhotos, not under the photoList key they
        // arrived in.
        preview.findViewById(R.id.back_text).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Arrays.asList("/p/1.jpg", "/p/3.jpg"), shadowOf(preview).getResultIntent().getStringArrayListExtra("selectPhotos"));
    }

    @Test
    public void pickerReturnsCameraShotAndGalleryPick() throws Exception {
        PicUploadActivity picker = launch(PicUploadActivity.class, new Intent().putExtra("isCamera", true).putExtra("max", 9));
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        // With isCamera true, the picker starts an image-capture request as soon as it opens.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes its photo where it was asked to.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The EXTRA_OUTPUT uri came from MediaStandIn.call, so its id indexes scanned to give the
        // file the app asked for; four bytes are written there.
        try (OutputStream out = new FileOutputStream(media.scanned.get((int) ContentUris.parseId(output)))) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        // The camera result carries no data intent; the shot is then expected among the media
        // scanner's saved paths.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String shot = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(shot.startsWith(AppConstants.imageDirPath));
        // Length 4 shows the file found is the one written above, under the app's image directory.
        assertEquals(4, new File(shot).length());

        picker.findViewById(R.id.pictureupload_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        // The gallery reads max and selectPhotos from a parcel copy of the pick intent, as another
        // screen would receive it.
        PicGalleryActivity gallery = gallery(delivered(pick.intent));
        // Position 2 of all photos is c.jpg, the Screenshots image.
        toggle(gallery, 2);
        gallery.findViewById(R.id.gallery_submit).performClick();
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        ViewGroup strip = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.pictureupload_list)).getChildAt(0);
        // The strip's first child holds two thumbnails: the camera shot and c.jpg.
        assertEquals(2, strip.getChildCount());

        // Send returns both paths, the shot first, under strSelectPhotos.
        picker.findViewById(R.id.pictureupload_send_layout).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(shot, "/sdcard/Pictures/Screenshots/c.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("strSelectPhotos"));
    }
}
