/*
 * Uploads a queue of files one at a time from a started service and reports progress by broadcast.
 * onCreate runs startUpload on a new thread, which takes the queue from ReporterApplication and,
 * on Wi-Fi, calls uploadNext for the head of pendingFiles. A success, or a failure given up on,
 * goes to onUploadFinished, which records the server id in the stored batch JSON, drops the head,
 * and then either uploads the next file or posts what=1 so the handler stops the service. Failures
 * retry up to a preference-chosen limit, then post what=2 for a retry dialog.
 */
package com.drabetro.reporter.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.drabetro.reporter.ReporterApplication;
import com.drabetro.reporter.api.FileUploader;
import com.drabetro.reporter.db.DbFacade;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.JsonUtils;
import com.drabetro.reporter.helper.NetworkUtils;
import com.drabetro.reporter.model.FileEntity;
import com.drabetro.reporter.model.UploadFileEntity;
import com.drabetro.reporter.model.UploadFileEntityList;
import com.drabetro.reporter.model.UploadFileEntityString;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.PreferenceUtils;

import java.io.IOException;
import java.util.List;

public class UploadService extends Service {

	/**
	 * Static flags: running is set in onCreate; finished is set once the handler sees the queue
	 * done or the service is destroyed.
	 */
	public static boolean running = false;
	public static boolean finished = false;
	private boolean stopped;
	/**
	 * Queue size when startUpload ran; the denominator of every broadcast rate.
	 */
	private int totalCount;
	private Handler handler = null;

	/**
	 * Index 0 is always the file in flight; onUploadFinished is the only place it is removed.
	 */
	public List<UploadFileEntity> pendingFiles = null;

	/**
	 * The positive callback abandons the head file through onUploadFinished(null, false), which
	 * still drops it and moves on. The negative callback re-uploads the same head without
	 * resetting its saved retry count, so under the same setting a further failure comes straight
	 * back here.
	 */
	private void showRetryDialog() {
		Dialog mDialog = DialogUtils.getInstance(getApplicationContext())
				.createAlertDialog("温馨提示", "上传失败,继续上传？", "取消", "确定",
						new DialogUtils.OnAlertDialogListener() {

							@Override
							public void onPositiveClick(Dialog dialog, View v) {
								dialog.dismiss();
								System.out.println("停止上传");
								onUploadFinished(null, false);
							}

							@Override
							public void onNegativeClick(Dialog dialog, View v) {
								dialog.dismiss();
								uploadNext();
							}
						});
		// shown from a service, so it needs a system window type
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Not cancelable, so the queue stays paused until one of the two callbacks runs.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public UploadService() {
		// A no-argument Handler binds to the Looper of the constructing thread, the main thread
		// for a service, so stopping and the dialog happen there rather than on whatever thread
		// runs the upload callbacks.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// arg1 of 100 marks an empty queue; stopSelf leads to onDestroy, which sets
					// the same flags again.
					if (msg.arg1 >= 100) {
						UploadService.this.stopSelf();
						stopped = true;
						finished = true;
					}
					break;
				case 2:
					showRetryDialog();
					break;
				default:
					break;
				}

			}
		};
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;

		// Uploading starts off the main thread; an IOException is only printed.
		new Thread() {

			@Override
			public void run() {

				try {
					startUpload();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopped = true;
		finished = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startUpload() throws IOException {
		stopped = false;
		// 开始上传

		pendingFiles = ReporterApplication.getUploadFiles();
		// With an empty queue the stop message is posted at once and nothing is uploaded, so no
		// rate is ever computed with totalCount zero.
		totalCount = pendingFiles.size();

		if (!stopped) {
			if (pendingFiles.isEmpty()) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.arg1 = 100;
				handler.sendMessage(msg);
			} else {
				// Without Wi-Fi nothing is uploaded and no stop message is posted, so the service
				// stays started.
				if (NetworkUtils.isWifiConnected(getApplicationContext()))
					uploadNext();
			}
		}
	}

	private void uploadNext() {

		// Always uploads index 0, so a retry sends the same file again.
		FileUploader.uploadFile(pendingFiles.get(0).getPath(),
				pendingFiles.get(0).getType(),
				new FileUploader.UploadCallback() {

					@Override
					public void onUploaded(FileEntity entity) {
						onUploadFinished(entity, true);// 上传成功
					}

					@Override
					public void onProgress(long total, long current,
							boolean isUploading, String path) {
						if (isUploading) {
							// Integer percent of the current file, e.g. current 512 of total 2048
							// gives 25.
							int progress = (int) (current * 100 / total);
							Intent intent = new Intent();
							intent.setAction("android.intent.action.MY_RECEIVER");
							intent.putExtra("progress", progress);
							// Counts files already finished, since the head is still in the list
							// while uploading: totalCount 4 with 3 pending gives 25.
							int rate = (totalCount - pendingFiles.size()) * 100
									/ (totalCount);
							intent.putExtra("rate", rate);
							sendBroadcast(intent);
						}
					}

					@Override
					public void onUploadFailed() {
						// upload failed
						UploadFileEntity mUploadFileEntity = DbFacade
								.getUploadFileEntity(getApplicationContext(),
										pendingFiles.get(0).getName());

						// Prefers the stored record, which carries the saved retry count, and
						// falls back to the in-memory head when no record exists or it has no
						// name.
						if (AppUtils.isObjectEmpty(mUploadFileEntity)
								|| AppUtils.isStringEmpty(mUploadFileEntity
										.getName())) {
							mUploadFileEntity = pendingFiles.get(0);
						}

						// The default "不重传" gives up on the file at once; "3次" allows three
						// retries; any other value allows a hundred.
						String uploadType = PreferenceUtils
								.getInstance(getApplicationContext())
								.getString("autoupdate_info", "不重传");
						if (uploadType.equals("不重传")) {
							onUploadFinished(null, false);
						} else {
							int uploadCount = mUploadFileEntity.getUploadCount();
							if (uploadType.equals("3次")) {
								retryUpload(mUploadFileEntity, uploadCount, 3);
							} else {
								retryUpload(mUploadFileEntity, uploadCount, 100);
							}

						}

					}
				});
	}

	/**
	 * The count is saved before retrying, so attempts survive across calls. Once uploadCount reaches
	 * the limit, control passes to the dialog through the handler instead of retrying again.
	 */
	private void retryUpload(UploadFileEntity mUploadFileEntity, int uploadCount,
			int maxRetries) {
		// With a limit of 3, failures seen with counts 0, 1 and 2 each retry and save 1, 2 and 3;
		// the fourth failure sees 3 and posts what=2.
		if (uploadCount >= maxRetries) {
			AppUtils.sendHandlerMessage(handler, 2);
		} else {
			mUploadFileEntity.setUploadCount(uploadCount + 1);
			DbFacade.saveUploadFileEntity(getApplicationContext(),
					mUploadFileEntity);
			uploadNext();
		}
	}

	private void onUploadFinished(FileEntity entity, boolean uploadSuccess) {
		try {

			UploadFileEntityString mUploadFileEntityString = DbFacade
					.getUploadFile(getApplicationContext(),
							pendingFiles.get(0).getName());
			// The stored batch is updated only when a stored record with content exists for this
			// file name; the head of the queue is dropped either way.
			if (!AppUtils.isObjectEmpty(mUploadFileEntityString)
					&& !AppUtils.isStringEmpty(mUploadFileEntityString
							.getContent())) {

				UploadFileEntityList mUploadFileEntityList = JsonUtils.fromJson(
						mUploadFileEntityString.getContent(),
						UploadFileEntityList.class);
				if (!AppUtils.isObjectEmpty(mUploadFileEntityList)) {

					if (uploadSuccess && !AppUtils.isObjectEmpty(entity)) {
						// Ids are filed by identifier: "image" and "audio" go to their own fields,
						// anything else to video.
						String type = entity.getFile_identifier();
						String contentBack = "";
						if (type.equals("image")) {
							contentBack = mUploadFileEntityList.getImage();
							if (AppUtils.isStringEmpty(contentBack)) {
								contentBack = entity.getId();
							} else {
								// Comma-joined list: an existing "a1" plus id "b2" becomes
								// "a1,b2".
								contentBack = contentBack + "," + entity.getId();
							}
							mUploadFileEntityList.setImage(contentBack);

						} else if (type.equals("audio")) {
							contentBack = mUploadFileEntityList.getAudio();
							if (AppUtils.isStringEmpty(contentBack)) {
								contentBack = entity.getId();
							} else {
								contentBack = contentBack + "," + entity.getId();
							}
							mUploadFileEntityList.setAudio(contentBack);
						} else {
							contentBack = mUploadFileEntityList.getVideo();
							if (AppUtils.isStringEmpty(contentBack)) {
								contentBack = entity.getId();
							} else {
								contentBack = contentBack + "," + entity.getId();
							}
							mUploadFileEntityList.setVideo(contentBack);
						}
					}
					List<UploadFileEntity> mUploadFileEntitys = mUploadFileEntityList
							.getUploadFiles();
					int nlength = mUploadFileEntitys.size();
					// Removes only the first entry matching both the name and the path of the
					// head.
					for (int n = 0; n < nlength; n++) {
						if (mUploadFileEntitys.get(n).getName()
								.equals(pendingFiles.get(0).getName())
								&& mUploadFileEntitys
										.get(n)
										.getPath()
										.equals(pendingFiles.get(0).getPath())) {
							mUploadFileEntitys.remove(n);
							break;
						}
					}
					mUploadFileEntityList.setUploadFiles(mUploadFileEntitys);
					String json = JsonUtils.toJson(mUploadFileEntityList);
					// Saved under the batch's own name, not the file name used for the lookup.
					DbFacade.saveUploadFileString(getApplicationContext(),
							new UploadFileEntityString(mUploadFileEntityList.getName(),
									json));
				}
			}

			// Separate try so a failed delete still lets the queue advance.
			try {
				DbFacade.deleteUploadFileEntity(getApplicationContext(),
						pendingFiles.get(0).getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			pendingFiles.remove(0);
			ReporterApplication.setUploadFiles(pendingFiles);

			Intent intent = new Intent();
			intent.setAction("android.intent.action.MY_RECEIVER");
			intent.putExtra("progress", 100);
			// Counted after removal: totalCount 4 with 2 left gives 50.
			int rate = (totalCount - pendingFiles.size()) * 100 / (totalCount);
			intent.putExtra("rate", rate);
			sendBroadcast(intent);
			if (pendingFiles.isEmpty()) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.arg1 = 100;
				handler.sendMessage(msg);
			} else {
				uploadNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
