/*
 * Edits and resubmits a rejected content item: it pre-fills title, body, location and an optional
 * server thumbnail from the ContentEntity passed in the intent, then lets the user add images,
 * audio and video. Attachments come back through onActivityResult and are redrawn as thumbnails
 * whose view ids encode their kind and position. Pressing send queues local images that are not
 * yet uploaded and uploads them one at a time through uploadNext. The upload results are collected
 * in uploadedFiles, and submitReport then posts the text fields, the comma-joined image ids and
 * the content id. uploadedPaths, uploadedFiles and pendingUploads are shared state that the
 * picker, preview and upload code must keep in step.
 */
package com.drabetro.reporter.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.drabetro.reporter.api.Callbacks;
import com.drabetro.reporter.api.FileUploader;
import com.drabetro.reporter.api.CmsApiClient;
import com.drabetro.reporter.helper.ActivityAnimation;
import com.drabetro.reporter.helper.ActivityStack;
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
import com.cytero.librarys.utils.ViewStyleUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the fixed toolbar and field ids, plus the generated thumbnail ids: videos use
 * 100 and up, audios 200 and up, images 300 and up.
 */
public class DrabeTroBoHuiCreateActivity extends DrabeTroAbscractActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private RelativeLayout titleLayout;

	private TextView backText;
	private TextView titleText;
	private TextView sendText;
	private LinearLayout videoContainer;
	private LinearLayout audioContainer1;
	private LinearLayout audioContainer2;
	private LinearLayout imageContainer1;
	private LinearLayout imageContainer2;
	private LinearLayout imageContainer3;
	private TextView locationIcon;
	private TextView locationText;
	private TextView typeText;

	private EditText titleEdit;
	private EditText contentEdit;

	private AccountEntity account;
	/**
	 * Last known location read in initViews; initInputs uses its accessors to fill the address
	 * text and the lon and lat values.
	 */
	private TencentLocation location;
	private List<VideoEntity> videos;
	private List<AudioEntity> audios;
	private ArrayList<String> imagePaths;

	/**
	 * Server results of finished uploads, each tagged with its local path and its type so it can
	 * later be matched and removed, or filtered by type in submitReport.
	 */
	private List<FileEntity> uploadedFiles;

	private String lon;
	private String lat;
	private boolean isSending = false;
	/**
	 * File name generated for the latest camera shot; it is read back when request 103 returns.
	 */
	private String cameraFileName = "";
	private boolean sendSucceeded = false;

	private DisplayImageOptions imageOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ContentEntity content;

	/**
	 * FIFO queue of files still to upload. The head at index 0 is always the file in flight, and
	 * it is removed only on success.
	 */
	private List<UploadFileEntity> pendingUploads;
	
	/**
	 * Paths already uploaded or currently uploading, so that pressing send again does not queue
	 * them twice.
	 */
	private List<String> uploadedPaths;

	private Dialog uploadDialog;

	/**
	 * Queue size when uploading began. It is the denominator for overall progress, so it must not
	 * change while the queue drains.
	 */
	private int totalUploads;

	/**
	 * Created lazily in showUploadProgressDialog together with progressMessage, so both stay null
	 * until that method has run once.
	 */
	private ProgressBar progressBar;

	private TextView progressMessage;

	private Dialog loadingDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_report_sucai;
	}

	@Override
	public void initViews() {
		this.titleLayout = findView(R.id.title_layout);
		// Tints the title bar with the theme colour and hides the share and bottom material bars
		// that this screen does not use.
		titleLayout.setBackgroundColor(ThemeUtil.getThemeColor(this));

		findView(R.id.share_text).setVisibility(View.INVISIBLE);
		findView(R.id.bottom_sucai_layout).setVisibility(View.GONE);
		findView(R.id.bottom_sucai_layout_line).setVisibility(View.GONE);

		this.backText = findView(R.id.back_text);
		this.backText.setOnClickListener(this);
		ViewStyleUtils.setIconText(this, this.backText,
				R.string.txicon_top_back_48);

		this.titleText = findView(R.id.title_text);
		this.titleText.setText(R.string.publish_article_quick);
		this.sendText = findView(R.id.newsbrokeedit_send);
		this.sendText.setOnClickListener(this);
		titleEdit = findView(R.id.newsbrokeedit_title);
		contentEdit = findView(R.id.newsbrokeedit_content);
		locationIcon = findView(R.id.newsbrokeedit_location_icon);
		ViewStyleUtils.setIconTextWithColor(this, locationIcon,
				R.string.txicon_location, R.color.color_999999);
		locationText = findView(R.id.newsbrokeedit_location);
		findView(R.id.newsbrokeedit_location_layout).setOnClickListener(this);
		typeText = findView(R.id.newsbrokeedit_type);
		typeText.setOnClickListener(this);
		audioContainer1 = findView(R.id.newsbrokeedit_audio_layout1);
		audioContainer2 = findView(R.id.newsbrokeedit_audio_layout2);
		videoContainer = findView(R.id.newsbrokeedit_video_layout);
		imageContainer1 = findView(R.id.newsbrokeedit_image_layout1);
		imageContainer2 = findView(R.id.newsbrokeedit_image_layout2);
		imageContainer3 = findView(R.id.newsbrokeedit_image_layout3);
		findView(R.id.newsbrokeedit_video).setOnClickListener(this);
		findView(R.id.newsbrokeedit_audio).setOnClickListener(this);
		findView(R.id.newsbrokeedit_image).setOnClickListener(this);
		// All attachment rows start hidden; the refresh methods show them once there are items to
		// display.
		videoContainer.setVisibility(View.GONE);
		audioContainer1.setVisibility(View.GONE);
		audioContainer2.setVisibility(View.GONE);
		imageContainer1.setVisibility(View.GONE);
		imageContainer2.setVisibility(View.GONE);
		imageContainer3.setVisibility(View.GONE);
		// Must be read before initInputs, which turns it into the address text and coordinates.
		location = LocationHelper.getInstance().getLastLocation();
		initInputs();
	}

	@Override
	public void initData() {
		// Creates the attachment lists before the pre-fill below, because refreshImageViews
		// iterates imagePaths.
		uploadedFiles = new ArrayList<FileEntity>();
		uploadedPaths = new ArrayList<String>();
		videos = new ArrayList<VideoEntity>();
		audios = new ArrayList<AudioEntity>();
		imagePaths = new ArrayList<String>();
		imageOptions = ImageOptions.createDisplayOptions(1);
		isSending = false;
		try {
			// If loading fails, account stays null and submitReport later reads its member id.
			account = AppUtils.loadAccount(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadingDialog = DialogUtils.getInstance(this).createProgressDialog(null);
		content = (ContentEntity) getIntent().getSerializableExtra(
				"mContentEntity");
		// Content without an id or a title cannot be resubmitted, so the screen shows a toast and
		// finishes.
		if (AppUtils.isObjectEmpty(content)
				|| AppUtils.isStringEmpty(content.getContentid()) || AppUtils.isStringEmpty(content.getTitle())) {
			ToastUtils.showToast(activity, "驳回信息不对");
			finish();
			ActivityAnimation.applyTransition(activity, 0);
		}
		if (!AppUtils.isObjectEmpty(content)) {
			// A server thumbnail becomes the single entry of imagePaths, so it appears as an image
			// thumbnail marked as remote.
			if (!AppUtils.isStringEmpty(content.getBigthumb())) {
				imagePaths.add(content.getBigthumb());
				refreshImageViews();
			}
			// These overwrite the location text and coordinates that initInputs derived from the
			// device location.
			titleEdit.setText(content.getTitle());
			contentEdit.setText(content.getContent());
			locationText.setText(content.getLocation());
			lon = content.getLon();
			lat = content.getLat();
		}
	}

	/**
	 * 关闭界面
	 */
	private void closeActivity(boolean finishOthers) {
		// After a successful send, the other activities on the app's stack are finished as well;
		// back and cancel only close this screen.
		if (finishOthers) {
			ActivityStack.finishOthers(this);
		}
		applyTransition(this, 1);
	}

	/**
	 * 监听手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the screen closes with the custom animation instead of the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendSucceeded = false;
			closeActivity(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			sendSucceeded = false;
			closeActivity(false);
			break;
		case R.id.newsbrokeedit_video:
			openVideoPicker();
			break;
		case R.id.newsbrokeedit_audio:
			openAudioRecorder();
			break;
		case R.id.newsbrokeedit_image:
			openImagePicker();
			break;
		case R.id.newsbrokeedit_send:
			// Sending has three paths. With no image, submit at once. When the only image is a
			// server URL, submit at once with nothing to upload. Otherwise queue each local image
			// not yet in uploadedPaths, keeping its list index for error messages.
			if (AppUtils.isNetworkConnected(this)) {
				// A new queue on each press; files that succeeded earlier are skipped through
				// uploadedPaths.
				pendingUploads = new ArrayList<UploadFileEntity>();
				if (AppUtils.isObjectEmpty(imagePaths) || imagePaths.size() <= 0 || AppUtils.isStringEmpty(imagePaths.get(0)) ) {
					submitReport();
				} else if (imagePaths.size() == 1 && imagePaths.get(0).startsWith("http")) {
					submitReport();
				} else {// 本地的图片
					for (int index = 0; index < imagePaths.size(); index++) {
						if (!uploadedPaths.contains(imagePaths.get(index)) && !imagePaths.get(index).startsWith("http")) {
							pendingUploads.add(new UploadFileEntity(imagePaths
									.get(index), "image",
									index));
						}
					}
					checkWifiAndUpload();
				}
			}else {
				showToast(R.string.net_not_response);
			}
			break;
		// Tapping the type label also opens the image picker.
		case R.id.newsbrokeedit_type:
				openImagePicker();
			break;
		case R.id.newsbrokeedit_location_layout:
			Intent toMap = new Intent(this,NewsBrokeMapActivity.class);
			startActivityForResult(toMap, 107);
			ActivityAnimation.applyTransition(this, 0);
			break;
		default:
			// Generated thumbnail ids land here because no fixed case matches them. For example,
			// id 302 falls in the 300 range and opens the preview at image index 2, and id 201
			// opens audio index 1.
			if (v.getId() >= 0 && v.getId() < 200) {
				Intent intent = new Intent(this, NewsBrokeVideoActivity.class);
				intent.putExtra("position",
						v.getId() % 100);
				intent.putExtra("path",
						videos.get(v.getId() % 100).getPath());
				startActivityForResult(intent,
						106);
				ActivityAnimation.applyTransition(this, 0);
			} else if (v.getId() < 300 && v.getId() >= 200) {
				Intent intent = new Intent(this, NewsBrokeAudioActivity.class);
				intent.putExtra("position",
						v.getId() % 200);
				intent.putExtra("path",
						audios.get(v.getId() % 200).getPath());
				intent.putExtra("time",
						audios.get(v.getId() % 200).getAudioTime());
				startActivityForResult(intent,
						105);
				ActivityAnimation.applyTransition(this, 0);
			} else if (v.getId() >= 300 && v.getId() < 400) {
				// Server images cannot be previewed for editing; only local selections can open
				// PicPreviewActivity.
				if (!AppUtils.isObjectEmpty(imagePaths) && imagePaths.size() > 0 && imagePaths.get(0).startsWith("http")) {
					ToastUtils.showToast(activity, "网络图片，不可编辑");
				}else {
					Intent intent = new Intent(this, PicPreviewActivity.class);
					intent.putStringArrayListExtra(
							"photoList", imagePaths);
					intent.putExtra("index",
							v.getId() % 300);
					intent.putExtra("isFromNewsBrokeEdit", true);
					startActivityForResult(intent,
							104);
					ActivityAnimation.applyTransition(this, 0);
				}
			}
			break;
		}
	}

	private void checkWifiAndUpload() {

		// Nothing new to upload, for example when every image succeeded on an earlier attempt, so
		// submit directly.
		if (pendingUploads.isEmpty()) {
			submitReport();
		} else {
			totalUploads = pendingUploads.size();

			// On Wi-Fi the upload starts at once. On other networks a confirmation dialog asks
			// first, and declining leaves the queue untouched and sends nothing.
			if (NetworkUtils.isWifiConnected(this)) {
				showUploadProgressDialog();
				// showUploadProgressDialog runs first because it creates progressBar and
				// progressMessage.
				progressBar.setProgress(0);
				progressMessage.setText(getString(R.string.aleady_upload) + "0%");
				uploadNext();
			} else {
				Dialog dialog = DialogUtils.getInstance(this)
						.createAlertDialog(null,
								getString(R.string.suggest_send_with_wifi),
								getString(R.string.lib_sureTitle), null,
								new DialogUtils.OnAlertDialogListener() {
									@Override
									public void onPositiveClick(Dialog dialog,
											View v) {
										dialog.dismiss();
										showUploadProgressDialog();
										progressBar.setProgress(0);
										progressMessage.setText(getString(R.string.aleady_upload) + "0%");
										uploadNext();
									}

									@Override
									public void onNegativeClick(Dialog dialog,
											View v) {
										dialog.dismiss();
									}
								});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}

	private void uploadNext() {
		// The path is recorded before the request starts so it counts as handled; onUploadFailed takes
		// it back off the end so a retry can upload it again.
		uploadedPaths.add(pendingUploads.get(0).getPath());
		FileUploader.uploadFile(pendingUploads.get(0).getPath(),
				pendingUploads.get(0).getType(), new FileUploader.UploadCallback() {
					@Override
					public void onUploaded(FileEntity file) {
						// The head of the queue is still the file just sent, so its path and type
						// are copied onto the server result before the head is removed.
						file.setPath(pendingUploads.get(0).getPath());
						file.setFile_identifier(pendingUploads.get(0).getType());
						uploadedFiles.add(file);

						pendingUploads.remove(0);
						// The chain continues recursively until the queue is empty, and only then
						// is the report submitted.
						if (pendingUploads.isEmpty()) {
							uploadDialog.dismiss();
							submitReport();
						} else {
							uploadNext();
						}
					}

					@Override
					public void onProgress(long count, long current,
							boolean isUploading, String filePath) {
						if (isUploading) {
							// Overall percent is progress inside the current file, scaled to its
							// share, plus the share of files already done, computed with long
							// arithmetic. Example: 2 files, second in flight (1 pending), 50 of
							// 100 bytes sent: 100*50/(100*2)=25, plus (2-1)*100/2=50, giving 75.
							float progress = 100L * current
									/ (count * totalUploads)
									+ (totalUploads - pendingUploads.size())
									* 100 / totalUploads;

							progressBar.setProgress((int) progress);
							progressMessage.setText(getString(R.string.aleady_upload) + (int) progress
									+ "%");
						}
					}

					@Override
					public void onUploadFailed() {
						uploadDialog.dismiss();
						// Undoes the add made at the start of uploadNext. The failed file stays at
						// the head of the queue for a retry.
						uploadedPaths.remove(uploadedPaths.size() - 1);
						showUploadFailDialog();
					}
				});
	}

	private void showUploadProgressDialog() {
		// The dialog is built once and reused, so later calls only show it again.
		if (uploadDialog == null) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			View view = LayoutInflater.from(this).inflate(
					R.layout.view_horizontalprogressdialog, null);

			progressBar = view
					.findViewById(R.id.horizontal_progressbar);
			LinearLayout.LayoutParams params;
			params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
			// The bar width is the display width minus a fixed margin dimension.
			params.width = (int) (display.getWidth() - getResources()
					.getDimension(R.dimen.DIMEN_100PX));
			progressBar.setLayoutParams(params);
			progressBar.setMax(100);
			progressBar.setProgress(0);
			progressMessage = view
					.findViewById(R.id.horizontal_progress_message);

			uploadDialog = new Dialog(this, R.style.custom_dialog);
			// Not cancellable, so the user cannot dismiss it while an upload is running.
			uploadDialog.setCancelable(false);
			uploadDialog.setCanceledOnTouchOutside(false);
			uploadDialog.setContentView(view);
		}

		uploadDialog.show();
	}

	private void showUploadFailDialog() {
		String type = pendingUploads.get(0).getType();
		String message;
		// The stored list index is zero-based, so the message shows a one-based number; index 0 is
		// shown as 1.
		int index = pendingUploads.get(0).getIndex() + 1;

		if (type.equals("image")) {
			message = String.format(
					getString(R.string.image_attach_upload_fail), index);
		} else if (type.equals("audio")) {
			message = String.format(
					getString(R.string.audio_attach_upload_fail), index);
		} else {
			message = String.format(
					getString(R.string.video_attach_upload_fail), index);
		}

		// Continue reopens the progress dialog and retries the same head file. Cancel leaves the
		// queue as it is for the next send press.
		Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(null,
				message, getString(R.string.continue_to_upload), null,
				new DialogUtils.OnAlertDialogListener() {

					@Override
					public void onPositiveClick(Dialog dialog, View v) {
						dialog.dismiss();
						showUploadProgressDialog();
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

	private void submitReport() {
		loadingDialog.show();
		List<BrokeDataInfoEntity> dataInfoData = new ArrayList<BrokeDataInfoEntity>();
		// Only uploads typed "image" are sent as attachment data; other types in uploadedFiles are
		// left out.
		for (FileEntity file : uploadedFiles) {
			String type = file.getFile_identifier();
			if (type.equals("image")) {
				dataInfoData.add(new BrokeDataInfoEntity(
						"image", file.getId()));
			}
		}
		StringBuffer buffer = new StringBuffer();
		int length = dataInfoData.size();
		// Joins the data values with commas and no trailing separator. For example, three images
		// give "a,b,c", and none give an empty string.
		for (int index = 0; index < length; index++) {
			if (index != length - 1) {
				buffer.append(dataInfoData.get(index).getData().toString()
						+ (","));
			} else {
				buffer.append(dataInfoData.get(index).getData().toString());
			}
		}
		LogUtils.printName(buffer.toString());
		String thumb = "";
		// A server image that was never replaced is sent as the thumb URL; local images go through
		// the id list instead.
		if (!AppUtils.isObjectEmpty(imagePaths)  &&  imagePaths.size() >0 && !AppUtils.isStringEmpty(imagePaths.get(0)) && imagePaths.get(0).startsWith("http")) {
			thumb = imagePaths.get(0);
		}
		CmsApiClient.getInstance().publishContentWithThumb(this,
				titleEdit.getText().toString().trim(),
				contentEdit.getText().toString().trim(),
				account.getMemberid(), locationText.getText().toString(),
				lon, lat, buffer.toString(), content.getContentid(),thumb,
				new Callbacks.SubmitResultCallback() {

					@Override
					public void onMessage(String message) {
						showToast(message);
						loadingDialog.dismiss();
					}

					@Override
					public void onSubmit(BaseResultEntity result) {
						showToast(R.string.send_success);
						loadingDialog.dismiss();
						// A successful send closes this screen and finishes the others on the
						// stack.
						sendSucceeded = true;
						closeActivity(true);
					}

				});
	}

	private void updateSendButtonState() {
		// Send is enabled only with a non-blank title and at least one of body text, image, audio
		// or video.
		if (StringUtils.isStringEmpty(titleEdit.getText().toString())
				|| (StringUtils.isStringEmpty(contentEdit.getText().toString())
						&& imagePaths.isEmpty() && audios.isEmpty() && videos
							.isEmpty())) {
			sendText.setEnabled(false);
			sendText.setTextColor(getResources().getColor(R.color.color_cccccc));
		} else {
			sendText.setEnabled(true);
			sendText.setTextColor(getResources().getColor(R.color.color_ffffff));
		}
	}

	protected void initInputs() {
		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSendButtonState();
			}
		});

		titleEdit.setOnFocusChangeListener(this);
		contentEdit.setOnFocusChangeListener(this);

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSendButtonState();
			}
		});
		// The button state is set once here for the initial empty fields; the text watchers update
		// it on each edit afterwards.
		initCommonViews();
		updateSendButtonState();
		// The address text is the concatenation of the location's accessors getNation() through getStreet(); getLongitude()
		// is used as lon and getLatitude() as lat.
		if (location != null) {
			String city = location.getNation() + location.getProvince()
					+ location.getCity() + location.getDistrict()
					+ location.getTown() + location.getVillage()
					+ location.getStreet();
			lon = location.getLongitude() + "";
			lat = location.getLatitude() + "";
			locationText.setText(city);

		} else {
			// Without a location, the coordinates are empty and a fixed place name is shown until
			// the map or the content data replaces it.
			lon = "";
			lat = "";
			locationText.setText("北京市");
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request codes: 101 video picked, 102 audio recorded, 103 camera photo, 104 gallery
			// or preview selection, 105 and 106 audio and video deleted, 107 map location, 108
			// mobile number.
			case 101:
				boolean isHave = false;
				// A video whose path is already in the list is not added twice; a toast is shown
				// instead.
				for (int i = 0; i < videos.size(); i++) {
					if (videos.get(i).getPath()
							.equals(data.getStringExtra("path"))) {
						isHave = true;
						break;
					}
				}
				if (!isHave) {
					VideoEntity videoEntity = new VideoEntity();
					videoEntity.setBitmap((Bitmap) data
							.getParcelableExtra("bitmap"));
					videoEntity
							.setDuration(data.getLongExtra("duration", 0l));
					videoEntity.setPath(data.getStringExtra("path"));
					videos.add(videoEntity);
					refreshVideoViews();
				}else {
					showToast(R.string.video_ishave);
				}
				break;
			case 102:
				AudioEntity audioEntity = new AudioEntity();
				audioEntity.setAudioTime(data.getIntExtra("time", 0));
				audioEntity.setPath(data.getStringExtra("path"));
				audios.add(audioEntity);
				refreshAudioViews();
				break;
			case 103:
				CameraUtils
						.refreshGallery(this, AppConstants.imageDirPath + cameraFileName);
				imagePaths.add(AppConstants.imageDirPath + cameraFileName);
				refreshImageViews();
				break;
			case 104:
				// Starts from every uploaded path, then drops the paths still selected and the
				// paths that belong to audio or video uploads. What remains are images the user
				// deselected, and their upload records are removed so they are not submitted.
				List<String> delPaths = new ArrayList<String>(uploadedPaths);
				for (String path : data
						.getStringArrayListExtra("selectPhotos")) {
					if (uploadedPaths.contains(path)) {
						delPaths.remove(path);
					}
				}
				for (FileEntity file : uploadedFiles) {
					if (file.getFile_identifier().equals(
							"audio")
							|| file.getFile_identifier().equals(
									"video")) {
						delPaths.remove(file.getPath());
					}
				}

				for (String delPath : delPaths) {
					removeUploadedPath(delPath);
				}
				// The returned selection fully replaces the image list.
				imagePaths.clear();
				imagePaths
						.addAll(data
								.getStringArrayListExtra("selectPhotos"));
				refreshImageViews();
				break;
			case 105:
				// The position extra is the index that was passed in from the thumbnail id. The
				// upload record goes first, while the path can still be read from the list entry.
				removeUploadedPath(audios.get(
						data.getIntExtra("position", 0))
						.getPath());
				audios.remove(data.getIntExtra("position",
						0));
				refreshAudioViews();
				break;
			case 106:
				removeUploadedPath(videos.get(
						data.getIntExtra("position", 0))
						.getPath());
				videos.remove(data.getIntExtra("position",
						0));
				refreshVideoViews();
				break;
			case 108:
				// Saves the updated mobile number on the account and persists it as JSON; a save
				// failure is only logged.
				account.setMobile(data
						.getStringExtra("mobile"));
				try {
					AppUtils.saveAccount(activity, JsonUtils.toJson(account));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 107:
				// Missing coordinates become "0", and a missing address keeps the current text.
				lon = StringUtils.isStringEmpty(data.getStringExtra("lng")) ? "0" : data.getStringExtra("lng");
				lat = StringUtils.isStringEmpty(data.getStringExtra("lat")) ? "0" : data.getStringExtra("lat");
				String address = StringUtils.isStringEmpty(data.getStringExtra("address")) ? locationText.getText().toString() : data.getStringExtra("address");
				locationText.setText(address);
				break;
			default:
				break;
			}
		}
	}

	private void removeUploadedPath(String path) {
		uploadedPaths.remove(path);
		// Loops over a copy but removes by the same index from uploadedFiles, which works because
		// the two lists match up to the first hit. Only the first file with that path is removed.
		List<FileEntity> delFiles = new ArrayList<FileEntity>(uploadedFiles);
		for (int i = 0; i < delFiles.size(); i++) {
			if (delFiles.get(i).getPath().equals(path)) {
				uploadedFiles.remove(i);
				break;
			}
		}
	}

	private void openVideoPicker() {
		// At most three videos; the picker does not open at the limit.
		if (videos.size() == 3) {
			showToast(R.string.video_not_gt_three);
		} else {
			DialogUtils.getInstance(this).showTwoOptionDialog(getString(R.string.open_video),
					getString(R.string.open_video_gallery), true,
					new DialogUtils.OnOptionClickListener() {

						@Override
						public void onOptionClick(int index) {
							// Option 0 records a new video and option 1 picks one from the
							// gallery; both return through request 101.
							switch (index) {
							case 0:
								openVideoUpload(true);
								break;
							case 1:
								openVideoUpload(false);
								break;
							default:
								break;
							}
						}
					});
		}
	}

	private void openVideoUpload(boolean isRecord) {
		Intent intent = new Intent(this, VideoUploadActivity.class);
		intent.putExtra("isRecord", isRecord);
		intent.putExtra("isFromNewsBrokeEdit", true);
		startActivityForResult(intent, 101);
		ActivityAnimation.applyTransition(this, 0);
	}

	private void openAudioRecorder() {
		// At most five audios, which matches the two rows drawn by refreshAudioViews.
		if (audios.size() == 5) {
			showToast(R.string.audio_not_gt_five);
		} else {
			Intent intent = new Intent(this, AudioRecordActivity.class);
			intent.putExtra("isFromNewsBrokeEdit", true);
			startActivityForResult(intent, 102);
			ActivityAnimation.applyTransition(this, 0);
		}
	}

	private void openImagePicker() {
		// The image count limit applies only to local images. A remote first image does not count,
		// because choosing from the gallery clears it.
		if (!AppUtils.isObjectEmpty(imagePaths)  && imagePaths.size() >0 && !imagePaths.get(0).startsWith("http") && imagePaths.size() == AppConstants.maxArticleImages) {
			showToast("图片不能超过" + AppConstants.maxArticleImages + "张");
		}else {
			DialogUtils.getInstance(this).showTwoOptionDialog(getString(R.string.open_camera),
					getString(R.string.open_gallery), true,
					new DialogUtils.OnOptionClickListener() {

						@Override
						public void onOptionClick(int index) {
							switch (index) {
							case 0:
								openImageSource(true);
								break;
							case 1:
								openImageSource(false);
								break;
							default:
								break;
							}
						}
					});
		}
	}
	
	private void openImageSource(boolean isOpenCamera) {
		if (isOpenCamera) {
			// A timestamp name keeps each shot separate; request 103 rebuilds the path from this
			// field.
			cameraFileName = System.currentTimeMillis() + ".jpg";
			CameraUtils.takePhoto(this,
					103, cameraFileName);
		} else {
			Intent intent = new Intent(this, PicGalleryActivity.class);
			intent.putExtra("max",
					AppConstants.maxArticleImages);
			// A server image cannot be part of a gallery selection, so it is dropped and the
			// gallery starts with an empty selection.
			if (!imagePaths.isEmpty() && imagePaths.get(0).startsWith("http")) {// 普通成功稿驳回回来
				imagePaths.clear();
			}
			intent.putStringArrayListExtra("selectPhotos", imagePaths);
			startActivityForResult(intent,
					104);
			ActivityAnimation.applyTransition(this, 0);
		}
	}

	private int getThumbSize() {
		return (int) getResources().getDimension(R.dimen.DIMEN_140PX);
	}

	private int getThumbSpacing() {
		return (int) getResources().getDimension(R.dimen.DIMEN_20PX);
	}

	private void refreshVideoViews() {
		// The row is rebuilt from scratch each time, so ids always match the current list indexes
		// (100 + index).
		videoContainer.setVisibility(View.GONE);
		videoContainer.removeAllViews();
		if (videos.size() > 0) {
			videoContainer.setVisibility(View.VISIBLE);
		}
		for (int videoIndex = 0; videoIndex < videos.size(); videoIndex++) {
			RelativeLayout ll_videoItem = new RelativeLayout(this);
			ll_videoItem.setId(videoIndex + 100);
			LinearLayout.LayoutParams params;
			params = new LinearLayout.LayoutParams(getThumbSize(),
					getThumbSize());
			params.setMargins(0, 0, getThumbSpacing(), 0);
			ll_videoItem.setLayoutParams(params);

			ImageView iv_thumb = new ImageView(this);
			iv_thumb.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			iv_thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_thumb.setImageBitmap(videos.get(videoIndex).getBitmap());
			ll_videoItem.addView(iv_thumb);

			ImageView iv_icon = new ImageView(this);
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.DIMEN_60PX),
					(int) getResources().getDimension(R.dimen.DIMEN_60PX));
			iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			iv_icon.setLayoutParams(iconParams);
			iv_icon.setImageResource(R.drawable.ic_live_video_play);
			ll_videoItem.addView(iv_icon);
			ll_videoItem.setOnClickListener(this);
			videoContainer.addView(ll_videoItem);
		}

		updateSendButtonState();
	}

	private void refreshAudioViews() {
		audioContainer1.setVisibility(View.GONE);
		audioContainer2.setVisibility(View.GONE);
		audioContainer1.removeAllViews();
		audioContainer2.removeAllViews();
		// Rows of four: audios 0–3 go in the first row and audio 4 in the second; that fifth item
		// is the last one the limit allows.
		if (audios.size() <= 4 && audios.size() > 0) {
			audioContainer1.setVisibility(View.VISIBLE);
		} else if (audios.size() > 4) {
			audioContainer1.setVisibility(View.VISIBLE);
			audioContainer2.setVisibility(View.VISIBLE);
		}

		for (int audioIndex = 0; audioIndex < audios.size(); audioIndex++) {
			LinearLayout ll_audioItem = new LinearLayout(this);
			ll_audioItem.setId(audioIndex + 200);
			LinearLayout.LayoutParams params;
			params = new LinearLayout.LayoutParams(getThumbSize(),
					getThumbSize());
			// Index 3 is the last item in its row, so it gets no right margin.
			if (audioIndex != 3) {
				params.setMargins(0, 0, getThumbSpacing(), 0);
			}
			ll_audioItem.setLayoutParams(params);
			ll_audioItem.setOrientation(LinearLayout.VERTICAL);
			ll_audioItem.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
			ll_audioItem.setGravity(Gravity.CENTER);

			ImageView iv_icon = new ImageView(this);
			iv_icon.setLayoutParams(new LinearLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.DIMEN_60PX),
					(int) getResources().getDimension(R.dimen.DIMEN_60PX)));
			iv_icon.setImageResource(R.drawable.icon_sound_0);
			ll_audioItem.addView(iv_icon);

			TextView tv_time = new TextView(this);
			tv_time.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tv_time.setTextColor(getResources().getColor(R.color.color_ffffff));
			tv_time.setTextSize(getResources().getDimension(R.dimen.DIMEN_14PX));
			tv_time.setText(audios.get(audioIndex).getAudioTime() + "\"");
			ll_audioItem.addView(tv_time);

			ll_audioItem.setOnClickListener(this);
			if (audioIndex < 4) {
				audioContainer1.addView(ll_audioItem);
			} else if (audioIndex == 4) {
				audioContainer2.addView(ll_audioItem);
			}
		}
		updateSendButtonState();
	}

	private void refreshImageViews() {
		imageContainer1.setVisibility(View.GONE);
		imageContainer2.setVisibility(View.GONE);
		imageContainer3.setVisibility(View.GONE);
		imageContainer1.removeAllViews();
		imageContainer2.removeAllViews();
		imageContainer3.removeAllViews();
		// Rows of four: indexes 0–3, 4–7 and 8 and up fill rows one, two and three. Items 3, 7 and
		// 11 end their rows and get no right margin.
		if (imagePaths.size() <= 4 && imagePaths.size() > 0) {
			imageContainer1.setVisibility(View.VISIBLE);
		} else if (imagePaths.size() <= 8 && imagePaths.size() > 4) {
			imageContainer1.setVisibility(View.VISIBLE);
			imageContainer2.setVisibility(View.VISIBLE);
		} else if (imagePaths.size() > 8) {
			imageContainer1.setVisibility(View.VISIBLE);
			imageContainer2.setVisibility(View.VISIBLE);
			imageContainer3.setVisibility(View.VISIBLE);
		}

		for (int imageIndex = 0; imageIndex < imagePaths.size(); imageIndex++) {
			ImageView iv_image = new ImageView(this);
			LinearLayout.LayoutParams params;
			params = new LinearLayout.LayoutParams(getThumbSize(),
					getThumbSize());
			if (imageIndex != 3 && imageIndex != 7 && imageIndex != 11) {
				params.setMargins(0, 0, getThumbSpacing(), 0);
			}
			iv_image.setLayoutParams(params);
			// The id 300 + index is what onClick turns back into the preview index.
			iv_image.setId(imageIndex + 300);
			iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (imagePaths.get(imageIndex).startsWith("http")) {
				AppUtils.displayImage(imageLoader, imagePaths.get(imageIndex), iv_image, imageOptions);
			}else {
				imageLoader.displayImage("file://" + imagePaths.get(imageIndex),
						iv_image, imageOptions);
			}
			
			iv_image.setOnClickListener(this);
			if (imageIndex < 4 && imageIndex >= 0) {
				imageContainer1.addView(iv_image);
			} else if (imageIndex < 8 && imageIndex >= 4) {
				imageContainer2.addView(iv_image);
			} else {
				imageContainer3.addView(iv_image);
			}
		}
		updateSendButtonState();
	}
}
