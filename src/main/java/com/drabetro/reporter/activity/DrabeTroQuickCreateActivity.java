/*
 * Runs a quick-publish screen where the user writes a title and body, attaches up to three videos,
 * five audio clips and up to AppConstants.maxArticleImages images, chooses a location and sends the
 * article. Sending has two stages. Every attachment whose path is not yet in uploadedPaths is
 * queued in pendingUploads and uploaded one at a time by uploadNext through callbacks. Only when
 * the queue is empty does submitArticle post the text together with the uploaded image ids. Child
 * screens are opened with request codes 101 to 108, and onActivityResult changes the attachment
 * lists from their results. The refresh methods then rebuild the thumbnail rows and recompute
 * whether send is enabled. Every exit path, whether the back key, the back text or a successful
 * send, goes through saveDraft.
 */
package com.drabetro.reporter.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.drabetro.reporter.api.FileUploader;
import com.drabetro.reporter.api.CmsApiClient;
import com.drabetro.reporter.api.Callbacks;
import com.drabetro.reporter.db.DbFacade;
import com.drabetro.reporter.helper.ActivityAnimation;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.ImageOptions;
import com.drabetro.reporter.helper.JsonUtils;
import com.drabetro.reporter.helper.LogUtils;
import com.drabetro.reporter.helper.NetworkUtils;
import com.drabetro.reporter.helper.StringUtils;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter.helper.ToastUtils;
import com.drabetro.reporter.model.AccountEntity;
import com.drabetro.reporter.model.AudioEntity;
import com.drabetro.reporter.model.BaseResultEntity;
import com.drabetro.reporter.model.BrokeDataInfoEntity;
import com.drabetro.reporter.model.ContentEntity;
import com.drabetro.reporter.model.FileEntity;
import com.drabetro.reporter.model.UploadFileEntity;
import com.drabetro.reporter.model.VideoEntity;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.CameraUtils;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.LocationHelper;
import com.cytero.librarys.utils.PreferenceUtils;
import com.cytero.librarys.utils.ViewStyleUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared onClick serves both the fixed views and the thumbnail views created at runtime. Those
 * thumbnails carry ids 100+i for videos, 200+i for audios and 300+i for images, so a click can be
 * decoded back to a kind and a list position.
 */
public class DrabeTroQuickCreateActivity extends DrabeTroAbscractActivity implements OnClickListener, OnFocusChangeListener {
    private RelativeLayout titleLayout;
    private TextView backText;
    private TextView titleText;
    private TextView sendText;

    private LinearLayout videoLayout;
    private LinearLayout audioLayout1;
    private LinearLayout audioLayout2;
    private LinearLayout imageLayout1;
    private LinearLayout imageLayout2;
    private LinearLayout imageLayout3;

    private TextView locationIcon;
    private TextView locationText;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView typeText;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    /**
     * Holds the value LocationHelper returned when initViews ran. When it is null, initListeners
     * shows a fixed place name and sets empty coordinates.
     */
    private TencentLocation tencentLocation;
    /**
     * Coordinates sent with the article. They are empty strings when no last location exists, and
     * become "0" when the map screen returns none.
     */
    private String lng;
    private String lat;

    private List<VideoEntity> videos;
    private List<AudioEntity> audios;

    /**
     * Kept as an ArrayList because it is passed directly as a string-array-list extra to the
     * preview and gallery screens. Position i here is the image whose view id is 300+i.
     */
    private ArrayList<String> imagePaths;

    /**
     * Server results for uploads that succeeded. Each is tagged with its local path and its type,
     * so removeUploaded can match it by path and submitArticle can pick out the images.
     */
    private List<FileEntity> uploadedFiles;
    /**
     * Upload queue. Its head is always the item in flight, and it is removed only on success, so
     * after a failure the head is still there for the fail dialog and for a retry.
     */
    private List<UploadFileEntity> pendingUploads;
    /**
     * Paths that are already uploaded or currently uploading. On send, any attachment listed here
     * is skipped; a failed upload pops its path again.
     */
    private List<String> uploadedPaths;
    /**
     * Queue size when a batch starts. It stays fixed while the queue shrinks and is the
     * denominator of the progress formula.
     */
    private int totalUploads;

    private AccountEntity account;
    private boolean sending = false;

    private Dialog progressDialog;
    private ProgressBar progressBar;
    private TextView progressMessage;

    private Dialog loadingDialog;

    /**
     * Timestamped name chosen just before the camera opens. Request 103 reads it to rebuild the
     * photo's path.
     */
    private String cameraFileName = "";

    /**
     * Tells saveDraft whether the article was published, in which case the draft is deleted, or
     * the user is leaving, in which case it is saved.
     */
    private boolean sentSuccess = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_sucai;
    }

    /**
     * Binds and styles the views and hides every attachment row until a refresh method fills it.
     */
    @Override
    public void initViews() {
        titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ThemeUtil.getThemeColor(this));
        findView(R.id.share_text).setVisibility(View.INVISIBLE);
        findView(R.id.bottom_sucai_layout).setVisibility(View.GONE);
        findView(R.id.bottom_sucai_layout_line).setVisibility(View.GONE);

        backText = findView(R.id.back_text);
        backText.setOnClickListener(this);
        ViewStyleUtils.setIconText(this, backText, R.string.txicon_top_back_48);

        titleText = findView(R.id.title_text);
        titleText.setText(R.string.publish_article_quick);

        sendText = findView(R.id.newsbrokeedit_send);
        sendText.setOnClickListener(this);

        titleEdit = findView(R.id.newsbrokeedit_title);
        contentEdit = findView(R.id.newsbrokeedit_content);

        locationIcon = findView(R.id.newsbrokeedit_location_icon);
        ViewStyleUtils.setIconTextWithColor(this, locationIcon, R.string.txicon_location, R.color.color_999999);
        locationText = findView(R.id.newsbrokeedit_location);
        findView(R.id.newsbrokeedit_location_layout).setOnClickListener(this);

        typeText = findView(R.id.newsbrokeedit_type);
        typeText.setOnClickListener(this);

        audioLayout1 = findView(R.id.newsbrokeedit_audio_layout1);
        audioLayout2 = findView(R.id.newsbrokeedit_audio_layout2);
        videoLayout = findView(R.id.newsbrokeedit_video_layout);
        imageLayout1 = findView(R.id.newsbrokeedit_image_layout1);
        imageLayout2 = findView(R.id.newsbrokeedit_image_layout2);
        imageLayout3 = findView(R.id.newsbrokeedit_image_layout3);

        findView(R.id.newsbrokeedit_video).setOnClickListener(this);
        findView(R.id.newsbrokeedit_audio).setOnClickListener(this);
        findView(R.id.newsbrokeedit_image).setOnClickListener(this);

        videoLayout.setVisibility(View.GONE);
        audioLayout1.setVisibility(View.GONE);
        audioLayout2.setVisibility(View.GONE);
        imageLayout1.setVisibility(View.GONE);
        imageLayout2.setVisibility(View.GONE);
        imageLayout3.setVisibility(View.GONE);

        // The last location has to be read before initListeners runs, because that method turns it
        // into the place text and the coordinates.
        tencentLocation = LocationHelper.getInstance().getLastLocation();

        initListeners();
        contentEdit.setHint("正文");
        titleEdit.setHint("标题");
    }

    /**
     * Creates the attachment and upload lists that every later click and result handler works on.
     */
    @Override
    public void initData() {
        uploadedFiles = new ArrayList<FileEntity>();
        uploadedPaths = new ArrayList<String>();
        videos = new ArrayList<VideoEntity>();
        audios = new ArrayList<AudioEntity>();
        imagePaths = new ArrayList<String>();
        displayOptions = ImageOptions.createDisplayOptions(1);
        sending = false;

        try
        {
            // If loading throws, the stack trace is printed and account keeps whatever value it
            // had. It is dereferenced later when submitting and when handling result 108.
            account = AppUtils.loadAccount(activity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        loadingDialog = DialogUtils.getInstance(this).createProgressDialog((String) null);

        // When the screen is opened from a local draft, the title, body and the single stored
        // thumbnail path are restored. A draft keeps only one image path, so only one image comes
        // back.
        content = (ContentEntity) getIntent().getSerializableExtra("mContentEntity");
        fromLocal = getIntent().getBooleanExtra("isFromLocal", false);
        if (fromLocal && !AppUtils.isObjectEmpty(content)) {
            if (!AppUtils.isStringEmpty(content.getBigthumb())) {
                imagePaths.add(content.getBigthumb());
                refreshImages();
            }
            titleEdit.setText(content.getTitle());
            contentEdit.setText(content.getContent());
        }

    }

    /**
     * The draft entity being edited. saveDraft reuses it as the save target so the stored draft
     * keeps its id.
     */
    private boolean fromLocal;
    private ContentEntity content;

    /**
     * Acts only when the "autosave_info" preference holds its default value. After a successful
     * send, it deletes the draft this screen was opened from. Otherwise it reuses or creates an
     * entity and saves it only if a title exists. Example: a new article titled "A" with no body
     * gets a new entity whose id is the current milliseconds, with title "A" and bigthumb "", and
     * it is saved.
     */
    private void saveDraft()
    {
        PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(activity);
        String save_info = preferenceUtils.getString("autosave_info", "及时保存");

        if ("及时保存".equals(save_info)) {
            if (sentSuccess) {
                if (fromLocal && !AppUtils.isObjectEmpty(content)) {
                    DbFacade.deleteContent(activity, content.getContentid());
                }
            } else {
                // A new id is made only when there is no draft to overwrite, so editing an
                // existing draft updates it in place instead of duplicating it.
                if (!fromLocal || AppUtils.isObjectEmpty(content)) {
                    content = new ContentEntity();
                    content.setContentid(String.valueOf(System.currentTimeMillis()));
                }

                fillContent(content);

                if (!AppUtils.isStringEmpty(content.getTitle())) {
                    DbFacade.saveContent(activity, content);
                }
            }
        }
        // This sits outside the preference check, so every call closes the screen whether or not
        // anything was stored.
        applyTransition(this, 1);
    }

    /**
     * Fields whose text is blank are left unchanged, so clearing the title or body keeps the value
     * the draft already had. The thumbnail is always overwritten, with the first image path or
     * with "" when there are no images.
     */
    public ContentEntity fillContent(ContentEntity mContentEntity) {
        String title = AppUtils.getEditTextString(titleEdit);
        if (!AppUtils.isStringEmpty(title)){
            mContentEntity.setTitle(title);
        }
        // This local variable shadows the content field for the rest of the method; the entity
        // being filled is the parameter.
        String content = AppUtils.getEditTextString(contentEdit);
        if (!AppUtils.isStringEmpty(content)){
            mContentEntity.setContent(content);
        }
        if (!AppUtils.isObjectEmpty(imagePaths) && imagePaths.size() > 0) {
            mContentEntity.setBigthumb(imagePaths.get(0));
        } else {
            mContentEntity.setBigthumb("");
        }

        return mContentEntity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag;
        // Back is consumed by returning true and sent through saveDraft, which finishes the
        // activity itself, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sentSuccess = false;
            saveDraft();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.newsbrokeedit_location_layout:
                Intent intent = new Intent(this, NewsBrokeMapActivity.class);
                // Request 107 comes back in onActivityResult with lng, lat and address extras.
                startActivityForResult(intent, 107);
                ActivityAnimation.applyTransition(this, 0);
                break;

            // The type text opens the same image chooser as the image button.
            case R.id.newsbrokeedit_type:
                startImageChoice();
                break;

            case R.id.newsbrokeedit_image:
                startImageChoice();
                break;

            case R.id.newsbrokeedit_audio:
                chooseAudio();
                break;

            case R.id.newsbrokeedit_video:
                chooseVideo();
                break;

            case R.id.back_text:
                sentSuccess = false;
                saveDraft();
                break;

            // Builds the queue in the order images, then audios, then videos. Each entry stores
            // its position within its own list for the failure message. Example: images [a, b]
            // with a already in uploadedPaths gives a queue of just (b, image, 1). The queue is
            // rebuilt on every tap, so a file whose upload failed is queued again.
            case R.id.newsbrokeedit_send:
                if (AppUtils.isNetworkAvailable(activity)) {
                    pendingUploads = new ArrayList<UploadFileEntity>();
                    int i;
                    for (i = 0; i < imagePaths.size(); i++) {
                        if (!uploadedPaths.contains(imagePaths.get(i))) {
                            pendingUploads.add(new UploadFileEntity(imagePaths.get(i), "image", i));
                        }
                    }
                    for (i = 0; i < audios.size(); i++) {
                        if (!uploadedPaths.contains(audios.get(i).getPath())) {
                            pendingUploads.add(new UploadFileEntity(audios.get(i).getPath(), "audio", i));
                        }
                    }
                    for (i = 0; i < videos.size(); i++) {
                        if (!uploadedPaths.contains(videos.get(i).getPath())) {
                            pendingUploads.add(new UploadFileEntity(videos.get(i).getPath(), "video", i));
                        }
                    }

                    uploadPending();
                } else {
                    ToastUtils.showToast(activity, R.string.net_isnot_response);
                }

                break;

            // These ids come from the refresh methods: 100+i for videos, 200+i for audios and
            // 300+i for images.
            default:
                //点击视频
                if (id >= 0 && id < 200) {
                    intent = new Intent(this, NewsBrokeVideoActivity.class);
                    // Example: id 102 gives p = 2, the third video. A deletion made on the video
                    // screen returns under request 106.
                    int p = id % 100;
                    intent.putExtra("position", p);
                    intent.putExtra("path", videos.get(p).getPath());
                    startActivityForResult(intent, 106);
                    ActivityAnimation.applyTransition(this, 0);
                } else if (id >= 200 && id < 300) {
                    //点击音频
                    intent = new Intent(this, NewsBrokeAudioActivity.class);
                    // Example: id 203 is audio index 3. A deletion returns under request 105.
                    intent.putExtra("position", id % 200);
                    intent.putExtra("path", audios.get(id % 200).getPath());
                    intent.putExtra("time", audios.get(id % 200).getAudioTime());
                    startActivityForResult(intent, 105);
                    ActivityAnimation.applyTransition(this, 0);
                } else if (id >= 300 && id < 400) {
                    //点击图片
                    intent = new Intent(this, PicPreviewActivity.class);
                    // The whole image list is passed with the tapped index id % 300. The edited
                    // selection comes back under request 104 and replaces imagePaths.
                    intent.putStringArrayListExtra("photoList", imagePaths);
                    intent.putExtra("index", id % 300);
                    intent.putExtra("isFromNewsBrokeEdit", true);
                    startActivityForResult(intent, 104);
                    ActivityAnimation.applyTransition(this, 0);
                }
        }
    }

    /**
     * With nothing to upload, the article is submitted right away. On Wi-Fi the upload starts at
     * once; otherwise the user must confirm first. Declining uploads nothing and leaves the
     * article unsent.
     */
    private void uploadPending() {
        if (pendingUploads.isEmpty()) {
            submitArticle();
        } else {
            totalUploads = pendingUploads.size();

            if (NetworkUtils.isWifiConnected(this)) {
                // showProgressDialog must run first, because it creates progressBar and
                // progressMessage the first time it is called.
                showProgressDialog();
                progressBar.setProgress(0);
                progressMessage.setText(getString(R.string.aleady_upload) + "0%");
                uploadNext();
            } else {
                Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(null,
                        getString(R.string.suggest_send_with_wifi),
                        getString(R.string.lib_sureTitle), null, new DialogUtils.OnAlertDialogListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog, View v) {
                                dialog.dismiss();
                                showProgressDialog();
                                progressBar.setProgress(0);
                                progressMessage.setText(getString(R.string.aleady_upload) + "0%");
                                uploadNext();
                            }

                            @Override
                            public void onNegativeClick(Dialog dialog, View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Uploads the queue head and chains to itself on success, so there is only one request in
     * flight at a time and files go up in queue order.
     */
    private void uploadNext() {
        // The path is recorded before the request so a failure can pop it again, as the last entry
        // added.
        uploadedPaths.add(pendingUploads.get(0).getPath());

        FileUploader.uploadFile(pendingUploads.get(0).getPath(),
                pendingUploads.get(0).getType(),
                new FileUploader.UploadCallback() {
                    @Override
                    public void onUploaded(FileEntity file) {
                        // The head is still the item that was just uploaded, because it is removed
                        // only after the result is tagged.
                        file.setPath(pendingUploads.get(0).getPath());
                        file.setFile_identifier(pendingUploads.get(0).getType());
                        uploadedFiles.add(file);
                        pendingUploads.remove(0);

                        if (pendingUploads.isEmpty()) {
                            progressDialog.dismiss();
                            submitArticle();
                        } else {
                            uploadNext();
                        }
                    }

                    @Override
                    public void onProgress(long length, long current, boolean isUploading, String path) {
                        if (isUploading) {
                            // Share of the current file plus share of files already finished,
                            // using long integer division. Example: with totalUploads 4, 3 items
                            // still queued and 50 of 100 bytes sent, the result is 100*50/400 = 12
                            // plus 100*1/4 = 25, so 37%.
                            float progress = 100 * current / (totalUploads * length)
                                    + 100 * (totalUploads - pendingUploads.size()) / totalUploads;

                            progressBar.setProgress((int) progress);
                            progressMessage.setText(getString(R.string.aleady_upload) + (int) progress + "%");
                        }
                    }

                    @Override
                    public void onUploadFailed() {
                        // Dismisses the progress dialog and pops the path added in uploadNext so a
                        // later send queues the file again. The head stays in the queue for the
                        // retry offered by the fail dialog.
                        progressDialog.dismiss();
                        uploadedPaths.remove(uploadedPaths.size() - 1);
                        showUploadFailDialog();
                    }
                });
    }

    /**
     * Builds the dialog once and reuses it afterwards. The bar is the display width minus
     * DIMEN_100PX wide, and the dialog cannot be cancelled, so it stays up until an upload
     * finishes or fails.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            View view = LayoutInflater.from(this).inflate(R.layout.view_horizontalprogressdialog, null);
            progressBar = view.findViewById(R.id.horizontal_progressbar);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
            params.width = (int) (display.getWidth() - getResources().getDimension(R.dimen.DIMEN_100PX));
            progressBar.setLayoutParams(params);
            progressBar.setMax(100);
            progressBar.setProgress(0);

            progressMessage = view.findViewById(R.id.horizontal_progress_message);
            progressDialog = new Dialog(this, R.style.custom_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setContentView(view);
        }

        progressDialog.show();
    }

    /**
     * Reports the failed queue head using a 1-based position within its own type. Example: the
     * third image fails with index 2, so the message says 3.
     */
    private void showUploadFailDialog() {
        int number;
        String tips;
        String type = pendingUploads.get(0).getType();
        number = pendingUploads.get(0).getIndex() + 1;
        if (type.equals("image")) {
            tips = String.format(getString(R.string.image_attach_upload_fail), number);
        } else if (type.equals("audio")) {
            tips = String.format(getString(R.string.audio_attach_upload_fail), number);
        } else {
            tips = String.format(getString(R.string.video_attach_upload_fail), number);
        }

        Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(null,
                tips,
                getString(R.string.continue_to_upload), null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        // Retrying reopens the progress dialog without resetting it and uploads
                        // the same head again.
                        dialog.dismiss();
                        showProgressDialog();
                        uploadNext();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the loading dialog, builds the attachment data and publishes the trimmed title and
     * body with the account's member id, the shown place text and the coordinates.
     */
    private void submitArticle() {
        loadingDialog.show();

        List<BrokeDataInfoEntity> dataInfos = new ArrayList<BrokeDataInfoEntity>();
        BrokeDataInfoEntity dataInfo = null;

        String type;
        for(FileEntity uploadedFile: uploadedFiles) {
            type = uploadedFile.getFile_identifier();
            // Only files tagged image are included. Audio and video uploads are still made but are
            // not added to the attachment data.
            if (type.equals("image")) {
                dataInfo = new BrokeDataInfoEntity("image", uploadedFile.getId());
                dataInfos.add(dataInfo);
            }
        }
        // Joins the entries with commas and no trailing comma. Three items give "d1,d2,d3", and
        // none give an empty string.
        StringBuffer attachment_data = new StringBuffer();
        int length = dataInfos.size();
        for(int i = 0; i < length; i++) {
            if(i == length -1){
                attachment_data.append(dataInfos.get(i).getData().toString());
            } else {
                attachment_data.append(dataInfos.get(i).getData().toString() + ",");
            }
        }

        LogUtils.printLog(attachment_data.toString());

        CmsApiClient.getInstance().publishContent(this,
                titleEdit.getText().toString().trim(),
                contentEdit.getText().toString().trim(),
                account.getMemberid(),
                locationText.getText().toString(),
                lng, lat,
                attachment_data.toString(), new Callbacks.SubmitResultCallback() {
                    @Override
                    public void onMessage(String message) {
                        // On failure the screen stays open. uploadedPaths still holds the finished
                        // uploads, so sending again only submits the text.
                        showToast(message);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSubmit(BaseResultEntity entity) {
                        showToast(R.string.send_success);
                        loadingDialog.dismiss();
                        // Must be set before saveDraft so that it deletes the source draft instead
                        // of saving one, and then closes the screen.
                        sentSuccess = true;
                        saveDraft();
                    }
                });
    }

    /**
     * Send is enabled only when there is a title and at least a body or one attachment. Example:
     * title "A", empty body and one audio is enabled; title "A" with nothing else is disabled.
     */
    private void updateSendButton() {
        if (StringUtils.isStringEmpty(titleEdit.getText().toString())
                || (StringUtils.isStringEmpty(contentEdit.getText().toString())
                && imagePaths.isEmpty() && audios.isEmpty() && videos.isEmpty())) {
            sendText.setEnabled(false);
            sendText.setTextColor(getResources().getColor(R.color.color_cccccc));
        } else {
            sendText.setEnabled(true);
            sendText.setTextColor(getResources().getColor(R.color.color_ffffff));
        }
    }

    /**
     * Both text watchers recompute the send button after every edit. The attachment refreshes do
     * the same for list changes.
     */
    protected void initListeners() {
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        titleEdit.setOnFocusChangeListener(this);
        contentEdit.setOnFocusChangeListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

        initCommonViews();
        // Sets the initial send state for the text loaded so far.
        updateSendButton();

        // The place text is built by concatenating seven values from the location object, and the
        // coordinates come from two others, converted to strings.
        if (tencentLocation != null) {
            String location = new StringBuilder()
                    .append(tencentLocation.getNation())
                    .append(tencentLocation.getProvince())
                    .append(tencentLocation.getCity())
                    .append(tencentLocation.getDistrict())
                    .append(tencentLocation.getTown())
                    .append(tencentLocation.getVillage())
                    .append(tencentLocation.getStreet())
                    .toString();
            lng = new StringBuilder().append(tencentLocation.getLongitude()).toString();
            lat = new StringBuilder().append(tencentLocation.getLatitude()).toString();
            locationText.setText(location);
        } else {
            // Without a last location, the coordinates are empty and a fixed default place name is
            // shown.
            lng = "";
            lat = "";
            locationText.setText("北京市");
        }
    }

    /**
     * Registered on both edit fields but takes no action.
     */
    @Override
    public void onFocusChange(View view, boolean isFocus) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled child screen, change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode)
            {
                case 106:
                    // The path is read by index before the item is removed, so the upload record
                    // is dropped for the right item.
                    removeUploaded(videos.get(data.getIntExtra("position", 0)).getPath());
                    videos.remove(data.getIntExtra("position", 0));
                    refreshVideos();
                    break;

                case 105:
                    removeUploaded(audios.get(data.getIntExtra("position", 0)).getPath());
                    audios.remove(data.getIntExtra("position", 0));
                    refreshAudios();
                    break;

                // Finds uploaded paths that are no longer selected and drops their upload records.
                // Audio and video paths are excluded from this. Example: uploadedPaths [a, b, v],
                // where v is a video, and selection [b, c] leaves only [a] to remove.
                case 104:
                    List<String> oldPaths = new ArrayList<String>(uploadedPaths);
                    for (String path : data.getStringArrayListExtra("selectPhotos")) {
                        if (uploadedPaths.contains(path)) {
                            oldPaths.remove(path);
                        }
                    }
                    for (FileEntity fileEntity : uploadedFiles) {
                        if (fileEntity.getFile_identifier().equals("audio") || fileEntity.getFile_identifier().equals("video")) {
                            oldPaths.remove(fileEntity.getPath());
                        }
                    }
                    for (String path : oldPaths) {
                        removeUploaded(path);
                    }

                    // The returned selection replaces the whole list, because the gallery and
                    // preview screens return every chosen path, not only the changes.
                    imagePaths.clear();
                    //返回新的图片路径list
                    imagePaths.addAll(data.getStringArrayListExtra("selectPhotos"));
                    refreshImages();
                    break;

                case 103:
                    // The new photo's path is built from AppConstants.imageDirPath plus the name chosen
                    // before the camera opened, and the gallery is refreshed with it before it is
                    // added.
                    CameraUtils.refreshGallery(this, AppConstants.imageDirPath + cameraFileName);
                    imagePaths.add(AppConstants.imageDirPath + cameraFileName);
                    refreshImages();
                    break;

                case 101:
                    for (int i = 0; i < videos.size(); i++) {
                        // A video whose path is already attached is rejected with a toast, and the
                        // return leaves the list unchanged.
                        if (videos.get(i).getPath().equals(data.getStringExtra("path"))) {
                            showToast(R.string.video_ishave);
                            return;
                        }
                    }
                    VideoEntity item = new VideoEntity();
                    item.setBitmap((Bitmap) data.getParcelableExtra("bitmap"));
                    item.setDuration(data.getLongExtra("duration", 0));
                    item.setPath(data.getStringExtra("path"));
                    videos.add(item);
                    refreshVideos();
                    break;

                case 102:
                    // Audio clips are added without a duplicate check.
                    AudioEntity audioEntity = new AudioEntity();
                    audioEntity.setAudioTime(data.getIntExtra("time", 0));
                    audioEntity.setPath(data.getStringExtra("path"));
                    audios.add(audioEntity);
                    refreshAudios();
                    break;

                case 107:
                    // Missing coordinates become "0", and a missing address keeps the place text
                    // already shown.
                    lng = StringUtils.isStringEmpty(data.getStringExtra("lng")) ? "0"
                            : data.getStringExtra("lng");
                    lat = StringUtils.isStringEmpty(data.getStringExtra("lat")) ? "0"
                            : data.getStringExtra("lat");
                    String address = StringUtils.isStringEmpty(data.getStringExtra("address")) ? locationText.getText()
                            .toString() : data.getStringExtra("address");
                    locationText.setText(address);
                    break;

                case 108:
                    // The account's new mobile number is written to the stored account JSON. If
                    // serialization fails, only the stack trace is printed.
                    account.setMobile(data.getStringExtra("mobile"));
                    try
                    {
                        AppUtils.saveAccount(activity, JsonUtils.toJson(account));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Removes the path and the first uploaded file with the same path. The loop scans a copy but
     * removes by the same index from the original list, and that index is still valid because the
     * loop stops after one removal. A path that is not found changes nothing.
     */
    private void removeUploaded(String path) {
        uploadedPaths.remove(path);
        List<FileEntity> files = new ArrayList<FileEntity>(uploadedFiles);
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getPath().equals(path)) {
                uploadedFiles.remove(i);
                break;
            }
        }
    }
    /**
     * 选择视频,三个以下
     */
    private void chooseVideo() {
        // At the cap, only a toast is shown. Otherwise option 0 records a new video and option 1
        // picks one from the gallery.
        if (videos.size() == 3) {
            showToast(R.string.video_not_gt_three);
        } else {
            DialogUtils.getInstance(this).showTwoOptionDialog(getString(R.string.open_video), getString(R.string.open_video_gallery), true,
                new DialogUtils.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(int position) {
                        switch (position) {
                            case 0:
                                startVideoUpload(true);
                                break;
                            case 1:
                                startVideoUpload(false);
                                break;
                        }
                    }
                });
        }
    }

    private void startVideoUpload(boolean isRecord) {
        Intent intent = new Intent(this, VideoUploadActivity.class);
        intent.putExtra("isRecord", isRecord);
        intent.putExtra("isFromNewsBrokeEdit", true);
        // Request 101 returns the path, duration and thumbnail bitmap.
        startActivityForResult(intent, 101);
        ActivityAnimation.applyTransition(this, 0);
    }

    /**
     * 音频选择,五个以下
     */
    private void chooseAudio() {
        // At the cap of five, only a toast is shown. A finished recording returns under request
        // 102 with its path and time.
        if (audios.size() == 5) {
            showToast(R.string.audio_not_gt_five);
        } else {
            Intent intent = new Intent(this, AudioRecordActivity.class);
            intent.putExtra("isFromNewsBrokeEdit", true);
            startActivityForResult(intent, 102);
            ActivityAnimation.applyTransition(this, 0);
        }
    }

    /**
     * 开始选择图片
     */
    private void startImageChoice() {
        // At the cap of AppConstants.maxArticleImages images, only a toast is shown. Otherwise option 0
        // opens the camera and option 1 opens the gallery.
        if (imagePaths.size() == AppConstants.maxArticleImages) {
            showToast("图片不能超过" + AppConstants.maxArticleImages + "个");
        } else {
            DialogUtils.getInstance(this).showTwoOptionDialog(getString(R.string.open_camera), getString(R.string.open_gallery), true,
                new DialogUtils.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(int position) {
                        switch (position) {
                            case 0:
                                startImagePick(true);
                                break;
                            case 1:
                                startImagePick(false);
                                break;
                        }
                    }
                });
        }
    }

    private void startImagePick(boolean fromCamera) {
        if (fromCamera) {
            // The file name is the current milliseconds plus ".jpg". It is kept in a field because
            // request 103 needs it to rebuild the photo's path.
            cameraFileName = new StringBuilder().append(System.currentTimeMillis()).append(".jpg").toString();
            CameraUtils.takePhoto(this, 103, cameraFileName);
        } else {
            Intent intent = new Intent(this, PicGalleryActivity.class);
            // The gallery gets the cap and the current selection, so its result under request 104
            // can replace imagePaths as a whole.
            intent.putExtra("max", AppConstants.maxArticleImages);
            intent.putStringArrayListExtra("selectPhotos", imagePaths);
            startActivityForResult(intent, 104);
            ActivityAnimation.applyTransition(this, 0);
        }
    }

    /**
     * Thumbnail edge length, read from the dimension resources on every call.
     */
    private int thumbSize() {
        return (int) getResources().getDimension(R.dimen.DIMEN_140PX);
    }

    /**
     * Right margin between thumbnails in a row.
     */
    private int spacing() {
        return (int) getResources().getDimension(R.dimen.DIMEN_20PX);
    }

    /**
     * 刷新视频
     */
    private void refreshVideos() {
        // Rebuilds the video row from scratch on every change, so view ids stay equal to list
        // positions after a removal.
        videoLayout.setVisibility(View.GONE);
        videoLayout.removeAllViews();
        if (videos.size() > 0) {
            videoLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < videos.size(); i++) {
            RelativeLayout ll_videoItem = new RelativeLayout(this);
            // An id of 100+i is what onClick decodes back to a video position with id % 100.
            ll_videoItem.setId(i + 100);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize(), thumbSize());
            params.setMargins(0, 0, spacing(), 0);
            ll_videoItem.setLayoutParams(params);

            // 视频所对应的缩略图显示视图
            ImageView iv_thumb = new ImageView(this);
            iv_thumb.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            iv_thumb.setScaleType(ScaleType.CENTER_CROP);
            iv_thumb.setImageBitmap(videos.get(i).getBitmap());
            ll_videoItem.addView(iv_thumb);

            ImageView iv_icon = new ImageView(this);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(
                    R.dimen.DIMEN_60PX), (int) getResources().getDimension(R.dimen.DIMEN_60PX));
            // A play icon is centered over the cropped thumbnail.
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv_icon.setLayoutParams(iconParams);
            iv_icon.setImageResource(R.drawable.ic_live_video_play);
            ll_videoItem.addView(iv_icon);

            ll_videoItem.setOnClickListener(this);
            videoLayout.addView(ll_videoItem);
        }
        // A change in attachments can change whether send is enabled, so the button state is
        // recomputed after every rebuild.
        updateSendButton();
    }

    /**
     * 刷新音频
     */
    private void refreshAudios() {
        // Rebuilds the audio rows. One to four clips use the first row, and a fifth clip also
        // shows the second row.
        audioLayout1.setVisibility(View.GONE);
        audioLayout2.setVisibility(View.GONE);
        audioLayout1.removeAllViews();
        audioLayout2.removeAllViews();
        if (audios.size() <= 4 && audios.size() > 0) {
            audioLayout1.setVisibility(View.VISIBLE);
        } else if (audios.size() > 4) {
            audioLayout1.setVisibility(View.VISIBLE);
            audioLayout2.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < audios.size(); i++) {
            LinearLayout ll_audioItem = new LinearLayout(this);
            // An id of 200+i is decoded in onClick with id % 200.
            ll_audioItem.setId(i + 200);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize(), thumbSize());
            // Index 3 is the last tile in the first row, so it gets no right margin.
            if (i != 3) {
                params.setMargins(0, 0, spacing(), 0);
            }
            ll_audioItem.setLayoutParams(params);
            ll_audioItem.setOrientation(LinearLayout.VERTICAL);
            ll_audioItem.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            ll_audioItem.setGravity(Gravity.CENTER);

            ImageView iv_icon = new ImageView(this);
            iv_icon.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(
                    R.dimen.DIMEN_60PX), (int) getResources().getDimension(R.dimen.DIMEN_60PX)));
            iv_icon.setImageResource(R.drawable.icon_sound_0);
            ll_audioItem.addView(iv_icon);

            TextView tv_time = new TextView(this);
            tv_time.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            tv_time.setTextColor(getResources().getColor(R.color.color_ffffff));
            tv_time.setTextSize(getResources().getDimension(R.dimen.DIMEN_14PX));
            // The label is the clip time followed by a double quote. Example: a time of 12 shows
            // 12".
            tv_time.setText(new StringBuilder().append(audios.get(i).getAudioTime()).append("\"").toString());
            ll_audioItem.addView(tv_time);

            ll_audioItem.setOnClickListener(this);

            // The first four tiles go in row one and index 4 goes in row two. Together with the
            // cap of five, that places every clip.
            if (i < 4) {
                audioLayout1.addView(ll_audioItem);
            } else if (i == 4) {
                audioLayout2.addView(ll_audioItem);
            }
        }
        updateSendButton();
    }

    /**
     * 刷新图片
     */
    private void refreshImages() {
        // Rebuilds the image rows of four. One to four images show one row, five to eight show
        // two, more show three, and none shows no row.
        imageLayout1.setVisibility(View.GONE);
        imageLayout2.setVisibility(View.GONE);
        imageLayout3.setVisibility(View.GONE);
        imageLayout1.removeAllViews();
        imageLayout2.removeAllViews();
        imageLayout3.removeAllViews();
        if (imagePaths.size() <= 4 && imagePaths.size() > 0) {
            imageLayout1.setVisibility(View.VISIBLE);
        } else if (imagePaths.size() <= 8 && imagePaths.size() > 4) {
            imageLayout1.setVisibility(View.VISIBLE);
            imageLayout2.setVisibility(View.VISIBLE);
        } else if (imagePaths.size() > 8) {
            imageLayout1.setVisibility(View.VISIBLE);
            imageLayout2.setVisibility(View.VISIBLE);
            imageLayout3.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < imagePaths.size(); i++) {
            ImageView iv_image = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize(), thumbSize());
            // Indices 3, 7 and 11 end their rows, so they get no right margin.
            if (i != 3 && i != 7 && i != 11) {
                params.setMargins(0, 0, spacing(), 0);
            }
            iv_image.setLayoutParams(params);
            // An id of 300+i is what onClick passes to the preview screen as the index id % 300.
            iv_image.setId(i + 300);
            iv_image.setScaleType(ScaleType.CENTER_CROP);
            imageLoader.displayImage("file://" + imagePaths.get(i), iv_image, displayOptions);
            iv_image.setOnClickListener(this);
            if (i < 4 && i >= 0) {
                imageLayout1.addView(iv_image);
            } else if (i < 8 && i >= 4) {
                imageLayout2.addView(iv_image);
            } else {
                imageLayout3.addView(iv_image);
            }
        }
        updateSendButton();
    }
}
