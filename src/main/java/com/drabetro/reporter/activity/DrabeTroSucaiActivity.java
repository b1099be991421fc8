/*
 * Implements a form for composing a report with a title, body text, location and up to three
 * videos, five audio clips and a capped number of images. Each picker opens another screen with a
 * request code, and onActivityResult adds or removes entries in the media lists. After any change
 * a refresh method rebuilds that media row, encoding each item's list index in its view id so
 * onClick can open the right preview. A title watcher and focus handling show and filter an
 * adapter of stored titles. Sending does not upload anything here: the form and its pending file
 * list are serialized to JSON and saved to the database, after a size prompt when not on Wi-Fi.
 */
package com.drabetro.reporter.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.AudioRecordActivity;
import com.drabetro.cloud.activities.NewsBrokeMapActivity;
import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeAudioActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeVideoActivity;
import com.drabetro.reporter.AppConstants;
import com.drabetro.reporter.ReporterApplication;
import com.drabetro.reporter.db.DbFacade;
import com.drabetro.reporter.helper.ActivityAnimation;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.ImageOptions;
import com.drabetro.reporter.helper.JsonUtils;
import com.drabetro.reporter.helper.NetworkUtils;
import com.drabetro.reporter.helper.StringUtils;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter.helper.ToastUtils;
import com.drabetro.reporter.model.AccountEntity;
import com.drabetro.reporter.model.AudioEntity;
import com.drabetro.reporter.model.FileEntity;
import com.drabetro.reporter.model.SearchTitleEntity;
import com.drabetro.reporter.model.UploadFileEntity;
import com.drabetro.reporter.model.UploadFileEntityList;
import com.drabetro.reporter.model.UploadFileEntityString;
import com.drabetro.reporter.model.VideoEntity;
import com.drabetro.reporter.service.UploadService;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.CameraUtils;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.FileUtils;
import com.cytero.librarys.utils.LocationHelper;
import com.cytero.librarys.utils.ViewStyleUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DrabeTroSucaiActivity extends DrabeTroAbscractActivity implements
        View.OnClickListener, View.OnFocusChangeListener {
    private RelativeLayout titleLayout;
    /**
     * 返回按钮
     */
    private TextView backText;
    /**
     * 提交按钮
     */
    private TextView sendText;
    /**
     * 标题
     */
    private TextView titleText;
    /**
     * 主题标题
     */
    private EditText titleEdit;
    /**
     * 主题内容
     */
    private EditText contentEdit;

    /**
     * 位置图标
     */
    private TextView locationIcon;
    /**
     * 位置
     */
    private TextView locationText;
    /**
     * 类型
     */
    private TextView typeText;
    /**
     * 视频预览区域
     */
    private LinearLayout videoLayout;
    /**
     * 录音预览区域
     */
    private LinearLayout audioLayout1;
    /**
     * Second audio row; refreshAudioViews puts only the fifth clip (index 4) here once the first
     * row holds four.
     */
    private LinearLayout audioLayout2;

    /**
     * 图片预览区域
     */
    private LinearLayout imageLayout;
    // 视频录音 相片
    private List<VideoEntity> videoList;
    /**
     * Recorded clips in the order they were added; the index into this list is also the preview
     * view id minus 200.
     */
    private List<AudioEntity> audioList;
    /**
     * Local image file paths; passed whole to the gallery and preview screens, which send back a
     * full replacement list.
     */
    private ArrayList<String> imagePaths;

    /**
     * Display options for the image loader, created once in initData and reused for every
     * thumbnail.
     */
    private DisplayImageOptions imageOptions;
    // 当前用户信息
    private AccountEntity account;
    /**
     * Shared loader instance that fills the image thumbnails asynchronously from local file URIs.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    // 选中的文件
    private List<FileEntity> selectedFiles;
    // 无需重新上传的文件路径
    private List<String> savedPaths;
    // 上传的文件
    private List<UploadFileEntity> uploadFiles;

    private Dialog progressDialog;
    /**
     * Last known location, taken in initView and read once in initListeners to fill the address
     * label and coordinates.
     */
    private com.tencent.map.geolocation.TencentLocation    locationInfo;
    // 经纬度
    private String longitude, latitude;
    private boolean uploading = false;
    /**
     * Timestamp-based file name for the pending camera shot; kept in a field so the 103 result can
     * rebuild the same path after the camera returns.
     */
    private String cameraPhotoName = "";
    // 搜索列表
    private ListView searchListView;
    /**
     * Reassigned, not mutated, by each query; the adapter reads this field on every call, so
     * notifyDataSetChanged picks up the new list.
     */
    private List<SearchTitleEntity> searchResults = new ArrayList<SearchTitleEntity>();
    private SearchAdapter searchAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_sucai;
    }

    /**
     * Every exit path goes through here so the same closing transition (type 1) is used for back
     * key, back button and after saving.
     */
    private void closeActivity() {
        applyTransition(activity, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                closeActivity();
                break;
            case R.id.newsbrokeedit_send:
                // Builds a fresh pending-upload list on every press, so pressing send twice never
                // carries over entries from an earlier attempt.
                uploadFiles = new ArrayList<UploadFileEntity>();
                long size = 0;
                // Each media list is scanned in turn; a path already in savedPaths is skipped, and
                // the index stored with each entry is its position within its own type's list, not
                // within uploadFiles.
                for (int i = 0; i < imagePaths.size(); i++) {
                    if (!savedPaths.contains(imagePaths.get(i))) {
                        uploadFiles.add(new UploadFileEntity(imagePaths.get(i), "image", i));
                        // Sizes of the files to be sent are summed in bytes for the mobile-data
                        // prompt below; a missing file adds 0 because File.length returns 0 for
                        // it.
                        size += new File(imagePaths.get(i)).length();
                    }
                }

                for (int i = 0; i < audioList.size(); i++) {
                    if (!savedPaths.contains(audioList.get(i).getPath())) {
                        uploadFiles.add(new UploadFileEntity(audioList.get(i).getPath(), "audio", i));
                        size += new File(audioList.get(i).getPath()).length();
                    }
                }

                for (int i = 0; i < videoList.size(); i++) {
                    if (!savedPaths.contains(videoList.get(i).getPath())) {
                        uploadFiles.add(new UploadFileEntity(videoList.get(i).getPath(), "video", i));
                        size += new File(videoList.get(i).getPath()).length();
                    }
                }

                try {
                    // Any failure from building the entity, reading the account or serializing is
                    // caught below and reported with a single retry toast, leaving the form open.
                    UploadFileEntityList mUploadFileEntityList = new UploadFileEntityList(
                            titleEdit.getText().toString().trim(), contentEdit.getText().toString()
                            .trim(), account.getMemberid(), locationText.getText().toString(),
                            longitude, latitude, "", "", "", false,
                            System.currentTimeMillis() + "", selectedFiles, uploadFiles);
                    String json = JsonUtils.toJson(mUploadFileEntityList);
                    // On Wi-Fi the JSON is saved and the screen closes with no prompt; otherwise
                    // the user must confirm first.
                    if (NetworkUtils.isWifiConnected(this)) {
                        DbFacade.saveUploadFileString(activity, new UploadFileEntityString(
                                mUploadFileEntityList.getName(), json));
                        ReporterApplication.getUploadFiles().addAll(uploadFiles);
                        startService(new Intent(activity, UploadService.class));
                        System.out.println(mUploadFileEntityList.getName());
                        closeActivity();
                    } else {
                        // Bytes are converted to megabytes by dividing twice by 1024; for example
                        // 60,000,000 bytes gives about 57.2, above 50, so the Wi-Fi advice is
                        // appended to the message.
                        final float sizeMB = (float) size / 1024 / 1024;
                        final String sizeStr = FileUtils.formatFileSize(size);
                        DialogUtils.getInstance(activity).createAlertDialog("温馨提示",
                                "本次上传共" + sizeStr + (sizeMB > 50 ? "，建议使用无线网络上传" : ""), null, null, new DialogUtils.OnAlertDialogListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog, View view) {
                                dialog.dismiss();
                                // The positive button repeats the Wi-Fi path: save the same JSON
                                // record, then close. The negative button only dismisses, so the
                                // draft stays editable.
                                DbFacade.saveUploadFileString(activity, new UploadFileEntityString(
                                        mUploadFileEntityList.getName(), json));
                                ReporterApplication.getUploadFiles().addAll(uploadFiles);
                                startService(new Intent(activity, UploadService.class));
                                System.out.println(mUploadFileEntityList.getName());
                                closeActivity();
                            }

                            @Override
                            public void onNegativeClick(Dialog dialog, View view) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(activity, "保存失败 稍后重试");
                    e.printStackTrace();
                }
                break;
            case R.id.newsbrokeedit_video:
                // 视频 选择录像还是视频库
                pickVideo();
                break;
            case R.id.newsbrokeedit_type:
                break;
            case R.id.newsbrokeedit_audio:
                // 录音
                recordAudio();
                break;
            case R.id.newsbrokeedit_image:
                // 图片 选择相机还是 图片库
                pickImage();
                break;
            case R.id.newsbrokeedit_location_layout:
                // 选择地理位置
                Intent intent = new Intent(this, NewsBrokeMapActivity.class);
                startActivityForResult(intent, 107);
                ActivityAnimation.applyTransition(DrabeTroSucaiActivity.this, 0);
                break;
            default:
                // Generated media items have no resource id, so their ids are decoded by range:
                // 100 to 199 is a video, 200 to 299 an audio clip, 300 and up an image. This
                // relies on the caps of three videos and five clips keeping ids inside their
                // bands.
                if (v.getId() >= 0 && v.getId() < 200) {
                    // 视频预览
                    int preVideoPosition = v.getId() % 100;

                    Intent intentVideo = new Intent(this, NewsBrokeVideoActivity.class);
                    intentVideo.putExtra("position", preVideoPosition);
                    intentVideo.putExtra("path", videoList.get(preVideoPosition)
                            .getPath());
                    // The preview screen is expected to return the same position when the user
                    // deletes, which request 106 uses to drop the entry.
                    startActivityForResult(intentVideo, 106);
                    ActivityAnimation.applyTransition(DrabeTroSucaiActivity.this, 0);
                } else if (v.getId() < 300 && v.getId() >= 200) {
                    // 音频预览
                    int preAudioPosition = v.getId() % 200;

                    Intent intentAudio = new Intent(this, NewsBrokeAudioActivity.class);
                    intentAudio.putExtra("position", preAudioPosition);
                    intentAudio.putExtra("path", audioList.get(preAudioPosition).getPath());
                    intentAudio.putExtra("time", audioList.get(preAudioPosition).getAudioTime());
                    startActivityForResult(intentAudio, 105);
                    ActivityAnimation.applyTransition(DrabeTroSucaiActivity.this, 0);
                } else if (v.getId() >= 300) {
                    // 图片预览
                    int preImagePosition = v.getId() % 300;

                    Intent intentImage = new Intent(this, PicPreviewActivity.class);
                    intentImage.putStringArrayListExtra("photoList", imagePaths);
                    intentImage.putExtra("index", preImagePosition);
                    intentImage.putExtra("isFromNewsBrokeEdit", true);
                    startActivityForResult(intentImage, 104);
                    ActivityAnimation.applyTransition(DrabeTroSucaiActivity.this, 0);
                }
                break;
        }
    }

    @Override
    public void initData() {
        // Both file-tracking lists start empty on each creation; removeFileByPath shrinks them as
        // media is deleted.
        selectedFiles = new ArrayList<FileEntity>();
        savedPaths = new ArrayList<String>();

        videoList = new ArrayList<VideoEntity>();
        audioList = new ArrayList<AudioEntity>();
        imagePaths = new ArrayList<String>();

        imageOptions = ImageOptions.createDisplayOptions(1);
        uploading = false;
        // If loading the account fails the error is only printed and account stays null, so later
        // code that reads account depends on this having succeeded.
        try {
            account = AppUtils.loadAccount(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = DialogUtils.getInstance(this).createProgressDialog(null);
    }

    /**
     * 初始化视图
     */
    @SuppressWarnings("deprecation")
    @Override
    public void initView() {
        // Views are looked up and wired before the listeners in initListeners run, because those
        // listeners read titleEdit, contentEdit, searchListView and locationText.
        titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ThemeUtil.getThemeColor(this));
        findView(R.id.share_text).setVisibility(View.INVISIBLE);
        backText = findView(R.id.back_text);
        backText.setOnClickListener(this);
        ViewStyleUtils.setIconText(this, backText, R.string.txicon_top_back_48);
        titleText = findView(R.id.title_text);
        titleText.setText(R.string.send_newsbroke);

        sendText = findView(R.id.newsbrokeedit_send);
        sendText.setOnClickListener(this);

        titleEdit = findView(R.id.newsbrokeedit_title);
        contentEdit = findView(R.id.newsbrokeedit_content);

        locationIcon = findView(R.id.newsbrokeedit_location_icon);
        ViewStyleUtils.setIconTextWithColor(this, locationIcon, R.string.txicon_location,
                R.color.color_999999);
        locationText = findView(R.id.newsbrokeedit_location);
        findView(R.id.newsbrokeedit_location_layout).setOnClickListener(this);

        typeText = findView(R.id.newsbrokeedit_type);
        // The type selector is hidden and its click case in onClick does nothing, so no category
        // is ever chosen on this screen.
        typeText.setVisibility(View.GONE);
        typeText.setOnClickListener(this);
        audioLayout1 = findView(R.id.newsbrokeedit_audio_layout1);
        audioLayout2 = findView(R.id.newsbrokeedit_audio_layout2);
        videoLayout = findView(R.id.newsbrokeedit_video_layout);
        imageLayout = findView(R.id.newsbrokeedit_image_layout1);

        findView(R.id.newsbrokeedit_video).setOnClickListener(this);
        findView(R.id.newsbrokeedit_audio).setOnClickListener(this);
        findView(R.id.newsbrokeedit_image).setOnClickListener(this);

        // All media rows start hidden; each refresh method makes its row visible again only when
        // its list is non-empty.
        videoLayout.setVisibility(View.GONE);
        audioLayout1.setVisibility(View.GONE);
        audioLayout2.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);

        locationInfo = LocationHelper.getInstance().getLastLocation();

        searchListView = findViewById(R.id.searche_listview);
        searchListView.setVisibility(View.VISIBLE);
        // The suggestion list is shown at once, filled with the first 30 stored titles from page 1
        // before the user types anything.
        searchResults = DbFacade.queryTitles(activity, 1, 30);
        searchAdapter = new SearchAdapter();
        searchListView.setAdapter(searchAdapter);

        initListeners();
        contentEdit.setHint("正文");
        titleEdit.setHint("主题");
    }

    private void updateSendButton() {
        // Send is enabled when the title is non-blank and there is body text or at least one
        // image, clip or video. For example, title "A" with empty body and one image enables it;
        // an empty title always disables it.
        if (StringUtils.isStringEmpty(titleEdit.getText().toString())
                || (StringUtils.isStringEmpty(contentEdit.getText().toString())
                && imagePaths.isEmpty() && audioList.isEmpty() && videoList.isEmpty())) {
            sendText.setEnabled(false);
            sendText.setTextColor(getResources().getColor(
                    R.color.color_cccccc));
        } else {
            sendText.setEnabled(true);
            sendText.setTextColor(getResources()
                    .getColor(R.color.color_ffffff));
        }
    }

    protected void initListeners() {
        // On each title edit the suggestion list is reshown and requeried: an empty title lists
        // the first 30 stored titles, otherwise the same page is filtered by the typed text.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchListView.getVisibility() == View.GONE) {
                    searchListView.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                    searchResults = DbFacade.queryTitles(activity, 1, 30);
                } else {
                    searchResults = DbFacade.searchTitles(activity, 1, 30, titleEdit.getText().toString());
                }
                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after the text is committed so the check sees the new title value.
                updateSendButton();
            }
        });
        // Focus on the title, the scroll container or the body all route to onFocusChange, which
        // decides whether the suggestion list is visible.
        titleEdit.setOnFocusChangeListener(this);
        findViewById(R.id.scroll_id).setOnFocusChangeListener(this);
        contentEdit.setOnFocusChangeListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Hides suggestions as soon as the body is about to change, so the list never
                // covers the body while typing.
                searchListView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        initCommonViews();
        // Sets the initial button state; it reads the media lists, so initData must already have
        // created them.
        updateSendButton();

        // With a last location the label and coordinate strings come from it; without one the
        // coordinates are empty strings and the label falls back to a fixed city name until the
        // map screen returns a result.
        if (locationInfo != null) {
            String address = locationInfo.getNation() + locationInfo.getProvince() + locationInfo.getCity()
                    + locationInfo.getDistrict() + locationInfo.getTown()
                    + locationInfo.getVillage() + locationInfo.getStreet();
            longitude = locationInfo.getLongitude() + "";
            latitude = locationInfo.getLatitude() + "";
            locationText.setText(address);
        } else {
            longitude = "";
            latitude = "";
            locationText.setText("北京市");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, so a cancelled picker leaves every
        // list untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 104:
                    // Starts from every saved path and keeps only the ones that should be dropped:
                    // images the user deselected. Saved paths still selected, and saved audio or
                    // video paths, are taken off this list first.
                    List<String> deletedImagePaths = new ArrayList<String>(savedPaths); // 用来记录不需上传删除的图片
                    ArrayList<String> paths = data.getStringArrayListExtra("selectPhotos");
                    for (String path : paths) {
                        // 预览删除图片时，把这个图片去掉
                        if (savedPaths.contains(path)) {
                            deletedImagePaths.remove(path);
                        }
                    }
                    for (FileEntity file : selectedFiles) {
                        // 预览删除图片时，保留video audio 文件的path
                        if (file.getFile_identifier().equals("audio") || file.getFile_identifier().equals("video")) {
                            deletedImagePaths.remove(file.getPath());
                        }
                    }
                    // Each dropped path is removed from savedPaths and from selectedFiles so it is
                    // neither kept nor uploaded later.
                    for (String path : deletedImagePaths) {
                        removeFileByPath(path);
                    }
                    imagePaths.clear();
                    // The returned selection replaces the whole image list, so order and removals
                    // from the gallery or preview win over what was here.
                    imagePaths.addAll(data.getStringArrayListExtra("selectPhotos"));
                    refreshImageViews();
                    break;
                case 106:
                    // The entry is looked up before it is removed from the list, because
                    // removeFileByPath needs its path; a missing position extra falls back to
                    // index 0.
                    removeFileByPath(videoList.get(data.getIntExtra("position", 0)).getPath());
                    videoList.remove(data.getIntExtra("position", 0));
                    refreshVideoViews();
                    break;
                case 105:
                    removeFileByPath(audioList.get(data.getIntExtra("position", 0)).getPath());
                    audioList.remove(data.getIntExtra("position", 0));
                    refreshAudioViews();
                    break;
                case 103:
                    // The camera result carries no path, so it is rebuilt from the name stored in
                    // openImageSource; the file is scanned and then added to the image list.
                    CameraUtils.refreshGallery(this, AppConstants.imageDirPath + cameraPhotoName);
                    imagePaths.add(AppConstants.imageDirPath + cameraPhotoName);
                    refreshImageViews();
                    break;
                case 102:
                    AudioEntity audioEntity = new AudioEntity();
                    audioEntity.setAudioTime(data.getIntExtra("time", 0));
                    audioEntity.setPath(data.getStringExtra("path"));
                    audioList.add(audioEntity);
                    refreshAudioViews();
                    break;
                case 101:
                    // A video whose path is already in the list is rejected with a toast, and the
                    // early return also skips the refresh because nothing changed.
                    for (int i = 0; i < videoList.size(); i++) {
                        if (videoList.get(i).getPath().equals(data.getStringExtra("path"))) {
                            showToast(R.string.video_ishave);
                            return;
                        }
                    }
                    VideoEntity videoEntity = new VideoEntity();
                    // The thumbnail bitmap, duration and path come back as extras from the video
                    // screen; the bitmap is later shown as-is in refreshVideoViews.
                    videoEntity.setBitmap((Bitmap) data.getParcelableExtra("bitmap"));
                    videoEntity.setDuration(data.getLongExtra("duration", 0));
                    videoEntity.setPath(data.getStringExtra("path"));
                    videoList.add(videoEntity);
                    refreshVideoViews();
                    break;
                case 108:
                    // The new mobile number is written into the account and the whole account is
                    // reserialized and stored; a save failure is only printed.
                    account.setMobile(data.getStringExtra("mobile"));
                    try {
                        AppUtils.saveAccount(activity, JsonUtils.toJson(account));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 107:
                    // Missing coordinates become "0" instead of empty, and a missing address keeps
                    // the current label, so a partial map result still leaves a usable location.
                    longitude = StringUtils.isStringEmpty(data.getStringExtra("lng")) ? "0" : data.getStringExtra("lng");
                    latitude = StringUtils.isStringEmpty(data.getStringExtra("lat")) ? "0" : data.getStringExtra("lat");
                    String address = StringUtils.isStringEmpty(data.getStringExtra("address")) ? locationText.getText().toString() : data.getStringExtra("address");
                    locationText.setText(address);
                    break;
                default:
                    break;
            }
        }
    }

    // 根据路径从已保存路径和选中文件列表中移除对应文件
    private void removeFileByPath(String path) {
        // Removes the path from savedPaths, then removes only the first selectedFiles entry with a
        // matching path. The index comes from a copy of the list, and the loop stops right after
        // the removal.
        savedPaths.remove(path);
        List<FileEntity> files = new ArrayList<FileEntity>(selectedFiles);
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getPath().equals(path)) {
                selectedFiles.remove(i);
                break;
            }
        }
    }

    private void pickVideo() {
        // At three videos the picker is refused; the limit uses equality, so it assumes the list
        // grows one at a time through request 101.
        if (videoList.size() == 3) {
            showToast(R.string.video_not_gt_three);
        } else {
            // Option 0 records a new video and option 1 picks from the gallery; both go to the
            // same screen and return under request 101.
            DialogUtils.getInstance(this).showTwoOptionDialog(getString(R.string.open_video),
                    getString(R.string.open_video_gallery), true, new DialogUtils.OnOptionClickListener() {
                        @Override
                        public void onOptionClick(int index) {
                            switch (index) {
                                case 0:
                                    openVideoUpload(true);
                                    break;
                                case 1:
                                    openVideoUpload(false);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 打开视频编辑界面
     */
    private void openVideoUpload(boolean isRecord) {
        Intent intent = new Intent(this, VideoUploadActivity.class);
        intent.putExtra("isRecord", isRecord);
        intent.putExtra("isFromNewsBrokeEdit", true);
        startActivityForResult(intent, 101);
        ActivityAnimation.applyTransition(DrabeTroSucaiActivity.this, 0);
    }

    /**
     * 录制音频
     */
    private void recordAudio() {
        // Caps recordings at five, matching the two audio rows (four plus one) built in
        // refreshAudioViews.
        if (audioList.size() == 5) {
            showToast(R.string.audio_not_gt_five);
        } else {
            Intent intent = new Intent(this, AudioRecordActivity.class);
            intent.putExtra("isFromNewsBrokeEdit", true);
            startActivityForResult(intent, 102);
            ActivityAnimation.applyTransition(DrabeTroSucaiActivity.this, 0);
        }
    }

    private void pickImage() {
        // The image cap comes from AppConstants.maxImages and is also sent to the gallery as its
        // selection maximum.
        if (imagePaths.size() == AppConstants.maxImages) {
            showToast("图片不能超过" + AppConstants.maxImages + "个");
        } else {
            DialogUtils.getInstance(this).showTwoOptionDialog(getString(R.string.open_camera),
                    getString(R.string.open_gallery), true, new DialogUtils.OnOptionClickListener() {
                        @Override
                        public void onOptionClick(int index) {
                            switch (index) {
                                case 0:
                                    openImageSource(true);
                                    break;
                                case 1:
                                    openImageSource(false);
                                    break;
                            }
                        }
                    });
        }
    }

    private void openImageSource(boolean isCamera) {
        if (isCamera) {
            // Named from the current time in milliseconds so each shot gets a distinct file; the
            // name must survive until the 103 result arrives.
            cameraPhotoName = System.currentTimeMillis() + ".jpg";
            CameraUtils.takePhoto(this, 103,
                    cameraPhotoName);
        } else {
            Intent intent = new Intent(this, PicGalleryActivity.class);
            intent.putExtra("max", AppConstants.maxImages);
            // The current paths are passed so the gallery opens with them preselected; its result
            // replaces imagePaths in request 104.
            intent.putStringArrayListExtra("selectPhotos", imagePaths);
            startActivityForResult(intent, 104);
            ActivityAnimation.applyTransition(DrabeTroSucaiActivity.this, 0);
        }
    }

    /**
     * 获取item大小
     */
    private int getItemSize() {
        // The dimension is converted to pixels and truncated to int; it is used as both width and
        // height, so every media tile is square.
        return (int) this.getResources()
                .getDimension(R.dimen.DIMEN_140PX);
    }

    /**
     * 获取item间距
     */
    private int getItemSpacing() {
        return (int) this.getResources()
                .getDimension(R.dimen.DIMEN_20PX);
    }

    @SuppressWarnings("deprecation")
    private void refreshVideoViews() {
        // The row is cleared and rebuilt from videoList each time, so view ids always match
        // current list indexes after a removal.
        videoLayout.setVisibility(View.GONE);
        videoLayout.removeAllViews();
        if (videoList.size() > 0) {
            videoLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < videoList.size(); i++) {
            //手动生产RelativeLayout
            RelativeLayout ll_videoItem = new RelativeLayout(this);
            // Id 100 plus the index lets onClick find this video again; index 2 gets id 102.
            ll_videoItem.setId(i + 100);
            LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
                    getItemSize(), getItemSize());
            paramsLayout.setMargins(0, 0, getItemSpacing(), 0);
            ll_videoItem.setLayoutParams(paramsLayout);
            //图片
            ImageView iv_thumb = new ImageView(this);
            iv_thumb.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            iv_thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv_thumb.setImageBitmap(videoList.get(i).getBitmap());
            ll_videoItem.addView(iv_thumb);
            //播放按钮
            ImageView iv_icon = new ImageView(this);
            // The play icon is centred over the full-size thumbnail by the relative layout rule.
            RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
                    (int) this.getResources().getDimension(R.dimen.DIMEN_60PX),
                    (int) this.getResources().getDimension(R.dimen.DIMEN_60PX));
            rlParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv_icon.setLayoutParams(rlParam);
            iv_icon.setImageResource(R.drawable.ic_live_video_play);
            ll_videoItem.addView(iv_icon);

            ll_videoItem.setOnClickListener(this);
            videoLayout.addView(ll_videoItem);
        }
        // Refreshing may add or remove the only media item, which can change whether sending is
        // allowed.
        updateSendButton();
    }

    @SuppressWarnings("deprecation")
    private void refreshAudioViews() {
        audioLayout1.setVisibility(View.GONE);
        audioLayout2.setVisibility(View.GONE);
        audioLayout1.removeAllViews();
        audioLayout2.removeAllViews();
        // Zero clips hides both rows; one to four shows only the first row; five shows both. For
        // example three clips fill the first row and leave the second hidden.
        if (audioList.size() > 4 || audioList.size() <= 0) {
            if (audioList.size() > 4) {
                audioLayout1.setVisibility(View.VISIBLE);
                audioLayout2.setVisibility(View.VISIBLE);
            }
        } else {
            audioLayout1.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < audioList.size(); i++) {
            LinearLayout ll_audioItem = new LinearLayout(this);
            ll_audioItem.setId(i + 200);
            LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(getItemSize(), getItemSize());
            // The fourth tile (index 3) gets no right margin because it is the last one in the
            // first row.
            if (i != 3) {
                paramsLayout.setMargins(0, 0, getItemSpacing(), 0);
            }

            ll_audioItem.setLayoutParams(paramsLayout);
            ll_audioItem.setOrientation(LinearLayout.VERTICAL);
            ll_audioItem.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            ll_audioItem.setGravity(Gravity.CENTER);
            //播放按钮
            ImageView iv_icon = new ImageView(this);
            iv_icon.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) this.getResources().getDimension(R.dimen.DIMEN_60PX),
                    (int) this.getResources().getDimension(R.dimen.DIMEN_60PX)));
            iv_icon.setImageResource(R.drawable.icon_sound_0);
            ll_audioItem.addView(iv_icon);
            //时间
            TextView tv_time = new TextView(this);
            tv_time.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv_time.setTextColor(this.getResources().getColor(R.color.color_ffffff));
            // getDimension returns pixels, and setTextSize with one argument reads them as scaled
            // pixels, so the text size depends on screen density.
            tv_time.setTextSize(this.getResources().getDimension(R.dimen.DIMEN_14PX));
            tv_time.setText(audioList.get(i).getAudioTime() + "\"");
            ll_audioItem.addView(tv_time);

            ll_audioItem.setOnClickListener(this);
            // Indexes 0 to 3 go into the first row and index 4 into the second; any higher index
            // would get no row, which recordAudio's cap of five prevents.
            if (i < 4) {
                audioLayout1.addView(ll_audioItem);
            } else if (i == 4) {
                audioLayout2.addView(ll_audioItem);
            }
        }
        updateSendButton();
    }

    @SuppressWarnings("deprecation")
    private void refreshImageViews() {
        imageLayout.setVisibility(View.GONE);
        imageLayout.removeAllViews();
        if (imagePaths.size() > 0) {
            imageLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < imagePaths.size(); i++) {
            ImageView iv_image = new ImageView(this);
            LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
                    getItemSize(), getItemSize());
            paramsLayout.setMargins(0, 0, getItemSpacing(), 0);

            iv_image.setLayoutParams(paramsLayout);
            // Id 300 plus the index is decoded back in onClick; the third image gets id 302.
            iv_image.setId(i + 300);
            iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Paths are local files, so the file scheme is prefixed for the image loader; images
            // load asynchronously into the new views.
            imageLoader.displayImage(
                    "file://" + imagePaths.get(i), iv_image,
                    imageOptions);
            iv_image.setOnClickListener(this);
            if (i >= 0) {
                imageLayout.addView(iv_image);
            }
        }
        updateSendButton();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters: the title shows suggestions, and the scroll container or the
        // body hides them. Losing focus changes nothing.
        if (hasFocus) {
            if (v.getId() == R.id.newsbrokeedit_title) {
                searchListView.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.scroll_id) {
                searchListView.setVisibility(View.GONE);
            } else if (v.getId() == R.id.newsbrokeedit_content) {
                searchListView.setVisibility(View.GONE);
            }
        }
    }

    public class SearchAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            // Reads the outer activity's searchResults, so the adapter always reflects the most
            // recent query result.
            return getSearchTitle(position);
        }

        @Override
        public int getCount() {
            return searchResults.size();
        }

        public SearchTitleEntity getSearchTitle(int position) {
            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a holder stored in the view tag, so the title view is
            // looked up only when a row is first inflated.
            SearchHolder mHolder = null;
            if (convertView == null) {
                mHolder = new SearchHolder();
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.adp_titlelist, null);

                mHolder.titleView = convertView
                        .findViewById(R.id.item_title);

                convertView.setTag(mHolder);
            } else {
                mHolder = (SearchHolder) convertView.getTag();
            }

            final String title = searchResults.get(position).getTitle()
                    .toString();
            // Only rows with a non-empty title get a click handler that fills the title field.
            if (!TextUtils.isEmpty(title)) {
                mHolder.titleView.setText(title);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // setText fires the title watcher, which requeries and shows the list
                        // again, so hiding it must come after setText or the list would reappear.
                        titleEdit.setText(title);
                        // Moves the cursor to the end of the inserted title so further typing
                        // appends.
                        titleEdit.setSelection(title.length());
                        searchListView.setVisibility(View.GONE);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Holds the row's title view between getView calls for recycled rows.
     */
    private class SearchHolder {
        private TextView titleView;
    }
}
