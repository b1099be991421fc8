/*
 * Lets the user choose one video from the device media store, or record a new one, and returns its
 * path, duration and thumbnail. With the "isRecord" extra, initListeners starts the system capture
 * screen and onActivityResult reads the new video's row and finishes at once. Otherwise
 * setupFragments stacks a folder list and an item list in one container and runs VideoLoaderTask,
 * which queries all external videos, groups them by bucket name into galleryList and puts an
 * all-videos group in front. Tapping a folder sets currentGroupIndex and shows that folder's
 * videos; tapping a video toggles the single selectedVideo. isGroupShown and loadingVideos decide
 * whether back returns to the folder list or closes the screen.
 */
package com.drabetro.cloud.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.fragments.PicItemFragment;
import com.drabetro.cloud.fragments.VideoGroupFragment;
import com.drabetro.cloud.fragments.VideoItemFragment;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.ViewStyleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoUploadActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, PicItemFragment.OnItemSelectListener {
    private TextView titleText;
    private TextView backText;
    private Button previewButton;
    private Button submitButton;
    private RelativeLayout titleLayout;
    private ContentResolver resolver;
    private FrameLayout galleryLayout;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private TextView loadingText;
    private ProgressBar loadingProgress;
    private ImageView selectImage;
    private VideoItemFragment itemFragment;
    private VideoGroupFragment groupFragment;
    /**
     * Replaced by a new list in onPreExecute before every scan; once a scan finds any video, index
     * 0 is the all-videos group.
     */
    private List<GalleryEntity> galleryList;
    private FragmentManager fragmentManager;
    /**
     * True while the folder list is on screen, and in record mode, where it makes back close the
     * screen.
     */
    private boolean isGroupShown;
    private boolean recordMode;
    /**
     * True from onPreExecute until onPostExecute; it blocks a second scan and blocks back from
     * switching to the folder list.
     */
    private boolean loadingVideos = false;
    /**
     * Index into galleryList of the folder whose videos the item list shows; onItemSelected
     * resolves positions against it.
     */
    private int currentGroupIndex = 0;
    /**
     * At most one video is selected; null keeps the submit button disabled.
     */
    private VideoEntity selectedVideo;

    /**
     * From the item list, back returns to the folder list when folders were loaded. From the
     * folder list, or when nothing was loaded (or the scan still fills the list), it closes the
     * screen.
     */
    private void onBackNavigate() {
        if (!isGroupShown && !loadingVideos && !galleryList.isEmpty()) {
            isGroupShown = true;
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out)
                    .hide(itemFragment)
                    .show(groupFragment)
                    .commit();

            // The generic title is restored because folder names are only shown over the item
            // list.
            titleText.setText(R.string.video_gallery);
        } else {
            finishWithResult(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackNavigate();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_submit:
                finishWithResult(true);
                break;
            case R.id.back_text:
                onBackNavigate();
                break;
            case R.id.news_content_BigImageView:
                // Tapping the loading area retries the scan, e.g. after the empty state, unless a
                // scan is already running.
                if (!loadingVideos) {
                    new VideoLoaderTask().execute();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_gallery;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        recordMode = getIntent().getBooleanExtra("isRecord", false);
        resolver = getContentResolver();
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initViews() {
        titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ThemeUtil.getThemeColor(this));
        backText = findView(R.id.back_text);
        backText.setOnClickListener(this);
        titleText = findView(R.id.title_text);
        titleText.setText(R.string.video_gallery);
        ViewStyleUtils.setIconText(this, backText, R.string.txicon_top_back_48);

        // 选择按钮
        submitButton = findView(R.id.gallery_submit);
        // 预览按钮
        previewButton = findView(R.id.gallery_preview);
        // selectedVideo is still null here, so the submit button starts disabled.
        updateSubmitButton();
        submitButton.setOnClickListener(this);

        // 加载
        loadingLayout = findView(R.id.news_content_BigImageView);
        loadingLayout.setOnClickListener(this);
        loadingImage = findView(R.id.add_load_image);
        loadingText = findView(R.id.add_load_text);
        loadingProgress = findView(R.id.add_load_progress);
        // 相册列表
        galleryLayout = findView(R.id.gallery_layout);

        selectImage = findView(R.id.gallery_select);

        // A single-video picker needs no preview or select-all controls, so they are hidden and
        // submit reads as a confirm.
        submitButton.setText(getString(R.string.certain));
        previewButton.setVisibility(View.GONE);
        selectImage.setVisibility(View.GONE);
    }

    private void updateSubmitButton() {
        if (selectedVideo == null) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            submitButton.setTextColor(getResources().getColor(R.color.color_8c8c8c));
        } else {
            submitButton.setEnabled(true);
            submitButton.setBackgroundColor(getResources().getColor(R.color.color_04be02));
            submitButton.setTextColor(getResources().getColor(R.color.color_ffffff));
        }
    }

    @Override
    protected void initListeners() {
        if (recordMode) {
            startVideoRecord();
        } else {
            setupFragments();
        }
    }

    private void startVideoRecord() {
        // Setting this makes onBackNavigate take its finish branch, since no fragments are created
        // in record mode.
        isGroupShown = true;

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, 200);
    }

    private void setupFragments() {
        itemFragment = new VideoItemFragment();
        itemFragment.setOnItemSelectListener(this);

        groupFragment = new VideoGroupFragment();
        groupFragment.setOnItemClickListener(this);

        isGroupShown = false;
        // Both fragments share one container; the folder list starts hidden, so the item list
        // shows group 0 once the scan ends.
        fragmentManager.beginTransaction()
                .add(R.id.gallery_layout, itemFragment)
                .add(R.id.gallery_layout, groupFragment)
                .hide(groupFragment)
                .show(itemFragment)
                .commit();

        new VideoLoaderTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {// 视频录制返回数据
                Cursor cursor = null;
                try {
                    Uri uri = data.getData();
                    cursor = getContentResolver().query(uri, null, null, null, null);

                    // Only the first row of the returned content Uri is read; the micro thumbnail
                    // is looked up by that row's _ID.
                    if (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);

                        selectedVideo = new VideoEntity();
                        selectedVideo.setPath(path);
                        selectedVideo.setDuration(duration);
                        selectedVideo.setThumbnail(bitmap);

                        finishWithResult(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.video_record_fail);
                    finishWithResult(false);
                } finally {
                    // The cursor is closed on success and on failure.
                    if (cursor != null) cursor.close();
                }
            }
        } else {
            // A cancelled recording closes the screen as well.
            finishWithResult(false);
        }
    }

    /**
     * Passing true needs selectedVideo set: submit is enabled only then, and the record path sets
     * it just before. With false no result is set, so the caller receives the Activity default of
     * RESULT_CANCELED.
     */
    private void finishWithResult(boolean result) {
        if (result) {
            Intent intent = new Intent();
            intent.putExtra("path", selectedVideo.getPath());
            intent.putExtra("duration", selectedVideo.getDuration());
            // The thumbnail travels as a Parcelable Bitmap extra.
            intent.putExtra("bitmap", selectedVideo.getThumbnail());
            setResult(RESULT_OK, intent);
        }

        finishActivity(this, 1);
    }

    /**
     * onPreExecute resets galleryList and shows the spinner, doInBackground fills galleryList from
     * the media store, and onPostExecute shows group 0 or the empty state.
     */
    private class VideoLoaderTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            List<VideoEntity> total = new ArrayList<>();
            // Sorting by title puts each folder's videos, and the all-videos list, in title order.
            String sortOrder = MediaStore.Video.Media.TITLE;
            String bucketName;
            Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            String pathColumn = MediaStore.Video.VideoColumns.DATA, bucketColumn = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, idColumn = MediaStore.Video.VideoColumns._ID, durationColumn = MediaStore.Video.VideoColumns.DURATION;
            long duration;
            // Maps a bucket name to its group so later rows of the same bucket find it;
            // galleryList keeps the order in which buckets were first seen.
            HashMap<String, GalleryEntity> map = new HashMap<String, GalleryEntity>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String videoPath = cursor.getString(cursor.getColumnIndex(pathColumn));
                    bucketName = cursor.getString(cursor.getColumnIndex(bucketColumn));
                    duration = cursor.getLong(cursor.getColumnIndex(durationColumn));
                    long thumbId = cursor.getLong(cursor.getColumnIndex(idColumn));

                    List<VideoEntity> list = new ArrayList<VideoEntity>();
                    VideoEntity videoEntity = new VideoEntity();

                    // Trace: rows A in bucket X, B in Y, C in X give galleryList [X{A,C}, Y{B}]
                    // and total [A,B,C]; the all-videos group then gives [All{A,B,C}, X{A,C},
                    // Y{B}].
                    if (map.containsKey(bucketName)) {
                        GalleryEntity groupEntity = map.remove(bucketName);
                        int index = 0;
                        if (galleryList.contains(groupEntity)) {
                            index = galleryList.indexOf(groupEntity);
                        }

                        videoEntity.setPath(videoPath);
                        videoEntity.setThumbnail(MediaStore.Video.Thumbnails.getThumbnail(resolver, thumbId, MediaStore.Video.Thumbnails.MICRO_KIND, null));
                        videoEntity.setDuration(duration);
                        groupEntity.getVideos().add(videoEntity);

                        // Each group in map was also added to galleryList, so index finds its slot
                        // and the same object is written back.
                        galleryList.set(index, groupEntity);
                        map.put(bucketName, groupEntity);
                    } else {
                        GalleryEntity groupEntity = new GalleryEntity();
                        list.clear();
                        videoEntity.setPath(videoPath);
                        Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver, thumbId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                        videoEntity.setDuration(duration);
                        videoEntity.setThumbnail(thumbnail);
                        list.add(videoEntity);
                        // The first video of a bucket in title order supplies the folder's
                        // thumbnail.
                        groupEntity.setThumbnail(thumbnail);
                        groupEntity.setName(bucketName);
                        groupEntity.setVideos(list);

                        galleryList.add(groupEntity);
                        map.put(bucketName, groupEntity);
                    }

                    total.add(videoEntity);
                } while (cursor.moveToNext());

                // The all-videos group reuses the same entities as the folders and takes the
                // thumbnail of the first video by title.
                if (total.size() > 0) {
                    GalleryEntity galleryEntity = new GalleryEntity();
                    galleryEntity.setThumbnail(total.get(0).getThumbnail());
                    galleryEntity.setName(getString(R.string.gallery_allvideo));
                    galleryEntity.setVideos(total);
                    galleryList.add(0, galleryEntity);
                }
            }

            if (cursor != null) cursor.close();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list per run keeps a retry from appending onto the groups of an earlier
            // scan.
            galleryList = new ArrayList<GalleryEntity>();
            loadingVideos = true;
            galleryLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            showLoadingState(R.drawable.loading, R.string.loading);
        }

        @Override
        protected void onPostExecute(Object data) {
            super.onPostExecute(data);
            loadingVideos = false;
            // When nothing is found, the loading area stays visible with the no-data image and
            // text, so it can be tapped to retry.
            if (null != galleryList && !galleryList.isEmpty()) {
                galleryLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                currentGroupIndex = 0;
                // The item list always opens on group 0, which is the all-videos group whenever
                // any video was found; the current selection is passed so it stays marked.
                itemFragment.setVideos(galleryList.get(currentGroupIndex).getVideos(), selectedVideo);
                groupFragment.setGroups(galleryList);
                titleText.setText(galleryList.get(currentGroupIndex).getName());
            } else {
                galleryLayout.setVisibility(View.INVISIBLE);
                showLoadingState(R.drawable.comment_nodata, R.string.load_fail_null);
            }
        }
    }

    /**
     * R.drawable.loading stands for the spinner state; any other drawable is shown as a still
     * image in place of the progress bar.
     */
    private void showLoadingState(int drawableId, int textId) {
        loadingText.setText(textId);
        if (drawableId == R.drawable.loading) {
            loadingProgress.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        } else {
            loadingImage.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            loadingImage.setImageResource(drawableId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is taken as an index into galleryList, the list given to
        // groupFragment.setGroups.
        currentGroupIndex = position;
        isGroupShown = false;
        itemFragment.setVideos(galleryList.get(currentGroupIndex).getVideos(), selectedVideo);
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
                .hide(groupFragment)
                .show(itemFragment)
                .commit();
        titleText.setText(galleryList.get(currentGroupIndex).getName());
    }

    @Override
    public void onSelectionToggled(int position) {
    }

    @Override
    public void onItemSelected(int position) {
        // position counts within the folder currently shown, not within galleryList.
        VideoEntity entity = galleryList.get(currentGroupIndex).getVideos().get(position);
        // Tapping the selected video again (matched by path) clears the selection; any other video
        // replaces it, so there is never more than one.
        if (selectedVideo != null && entity.getPath().equals(selectedVideo.getPath())) {
            selectedVideo = null;
        } else {
            selectedVideo = entity;
        }

        itemFragment.setSelectedVideo(selectedVideo);

        updateSubmitButton();
    }

    public class GalleryEntity {
        private Bitmap thumbnail;
        private String name;
        private List<VideoEntity> videos;

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<VideoEntity> getVideos() {
            return videos;
        }

        public void setVideos(List<VideoEntity> videos) {
            this.videos = videos;
        }
    }

    public static class VideoEntity {
        private String path;
        private Bitmap thumbnail;
        private long duration;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
