/*
 * Shows the stored account's avatar, nickname, gender and birthday, and lets the user change them
 * or log out. Name, gender and password open DrabeTroEditUserInfoActivity with type 1, 2 or 3, and
 * onResume reloads the stored account so edits made there appear on return. The avatar goes from
 * camera or gallery (request 600 or 601) to a crop (602), then a bitmap is decoded and saved on a
 * background thread. It is then uploaded as a file, and that file id is sent to the server as the
 * avatar. The birthday is edited in place through a reused picker dialog and editProfile. Each
 * successful change is written back into accountEntity and saved as JSON.
 */
package com.drabetro.reporter.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.drabetro.reporter.StorageConfig;
import com.drabetro.reporter.api.FileUploader;
import com.drabetro.reporter.api.Callbacks;
import com.drabetro.reporter.api.CmsApiClient;
import com.drabetro.reporter.helper.ActivityAnimation;
import com.drabetro.reporter.helper.ActivityCollector;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter.helper.ToastUtils;
import com.drabetro.reporter.model.AccountEntity;
import com.drabetro.reporter.model.BaseResultEntity;
import com.drabetro.reporter.model.FileEntity;
import com.drabetro.reporter.view.BirthdayPickerDialog;
import com.drabetro.reporter.view.RoundImageView;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.BitmapUtils;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.FileUtils;
import com.cytero.librarys.utils.JsonUtils;
import com.cytero.librarys.utils.PhotoUtils;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.ViewStyleUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.Calendar;

/**
 * 个人设置
 */
public class DrabeTroUserInfoActivity extends DrabeTroAbscractActivity implements View.OnClickListener {
    private RoundImageView avatarImage;
    private TextView nameText;
    private TextView sexText;
    private TextView birthdayText;
    /**
     * One progress dialog shared by the avatar and birthday flows; each branch that ends a request
     * dismisses it.
     */
    private Dialog loadingDialog;

    private Calendar calendar;
    /**
     * The account being shown and edited: first the Intent extra, then replaced on every onResume
     * by the stored copy, and mutated and re-saved after each successful server update.
     */
    private AccountEntity accountEntity;
    private BirthdayPickerDialog birthdayPicker;

    /**
     * Timestamp taken when the camera is opened; it names the captured file ("<time>.jpg") that
     * the later crop request must find, so it links the camera call to the crop call.
     */
    private long photoTime;
    /**
     * Kept as a field so the background save thread can reach the bitmap; it is reset to null
     * before each decode.
     */
    private Bitmap photoBitmap;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected int getLayoutId() {
        return R.layout.aty_user_setting;
    }

    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            default:
                break;
            }
        };
    };


    @Override
    public void initData() {

        // An account with no member id is treated as missing: the screen shows a toast and runs
        // the exit transition without filling any views.
        accountEntity = (AccountEntity)getIntent().getSerializableExtra("accountEntity");
        if (AppUtils.isObjectEmpty(accountEntity) || AppUtils.isStringEmpty(accountEntity.getMemberid())) {
            ToastUtils.showToast(activity, "用户信息为空");
            applyTransition(activity, 1);
            return;
        }

        refreshUserInfo();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_text)).setText("个人设置");

        View rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ThemeUtil.getPrimaryColor(this));

        // 左上角返回的按钮
        TextView tv_back = (TextView) findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        ViewStyleUtils.setIconText(this, tv_back, R.string.txicon_top_back_48);


        findViewById(R.id.setting_user_image_layout).setOnClickListener(this);
        findViewById(R.id.setting_user_birthday_layout).setOnClickListener(this);
        findViewById(R.id.setting_user_changepassword_layout).setOnClickListener(this);
        findViewById(R.id.setting_user_name_layout).setOnClickListener(this);
        findViewById(R.id.setting_user_sex_layout).setOnClickListener(this);
        findViewById(R.id.setting_user_exit_layout).setOnClickListener(this);

        avatarImage = (RoundImageView)findViewById(R.id.user_image);
        nameText = (TextView) findViewById(R.id.setting_user_name_tv);
        sexText = (TextView) findViewById(R.id.setting_user_sex_tv);
        birthdayText = (TextView) findViewById(R.id.setting_user_birthday_tv);

        calendar = Calendar.getInstance();

        // Created once here and shown and dismissed many times, so initView must run before any
        // upload or birthday request.
        loadingDialog = DialogUtils.getInstance(this).createProgressDialog(null);
    }

    /**
     * 显示用户信息
     */
    public void refreshUserInfo() {

        AppUtils.displayImage(AppUtils.getImageLoader(), accountEntity.getThumb(), avatarImage, AppUtils.buildDisplayOptions(R.drawable.icon_head));
        nameText.setText(accountEntity.getNickname());

        // Any gender other than an empty value or "男" is shown as "女", so an empty gender displays
        // as "男".
        if (AppUtils.isStringEmpty(accountEntity.getGender()) || "男".equals(accountEntity.getGender())) {
            sexText.setText("男");
        } else {
            sexText.setText("女");
        }

        birthdayText.setText(formatBirthday(accountEntity.getYear(), accountEntity.getMonth(), accountEntity.getDay()));
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click and only used by the branches that call setClass; the
        // "type" extra tells the edit screen which field to edit (1 name, 2 gender, 3 password).
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.setting_user_image_layout: { //修改头像
                showPhotoPicker();
                break;
                
            }

            case R.id.setting_user_name_layout:  //修改名称
            {
                intent.setClass(activity, DrabeTroEditUserInfoActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                ActivityAnimation.applyTransition(activity, 0);
                break;
            }

            case  R.id.setting_user_sex_layout: //修改性别
            {
                intent.setClass(activity, DrabeTroEditUserInfoActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                ActivityAnimation.applyTransition(activity, 0);
                break;
            }

            case R.id.setting_user_birthday_layout:  //修改生日
            {
                showBirthdayPicker();
                break;
            }
            case R.id.setting_user_changepassword_layout: //更改密码
            {
                intent.setClass(activity, DrabeTroEditUserInfoActivity.class);
                intent.putExtra("type",  3);
                startActivity(intent);
                ActivityAnimation.applyTransition(activity, 0);
                break;
            }
            case R.id.setting_user_exit_layout:
            {
                // The logout steps sit in onNegativeClick, while onPositiveClick only closes the
                // dialog.
                DialogUtils.getInstance(activity).createAlertDialog("温馨提示", "确定要退出帐号？", "取消", "确定", new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        // Saving an empty string as the account is what marks the user as logged
                        // out; the other activities are then finished and the login screen opened.
                        AppUtils.saveAccount(activity, "");
                        ActivityCollector.finishOthers(activity);
                        activity.startActivity(new Intent(activity, DrabeTroLoginActivity.class));
                        applyTransition(activity, 0);
                    }
                }).show();
                break;
            }
            case R.id.back_text:
                activity.finish();
                ActivityAnimation.applyTransition(activity, 1);
                break;

            default:
            {
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 重新读取用户信息，刷新用户界面
        try {
            // This reloads from local storage rather than reusing the Intent extra. Changes saved
            // by DrabeTroEditUserInfoActivity then appear when the user returns. A stored account
            // without a member id leaves the screen as it was.
            accountEntity = AppUtils.loadAccount(activity);
            if (!AppUtils.isObjectEmpty(accountEntity) && !AppUtils.isStringEmpty(accountEntity.getMemberid())) {
                refreshUserInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 拍照 OR 从相册选择对话框
    private void showPhotoPicker() {
        DialogUtils.getInstance(this).showTwoOptionDialog(getString(R.string.open_camera), getString(R.string.open_gallery),
                true, new DialogUtils.OnOptionClickListener() {
            @Override
            public void onOptionClick(int position) {
                switch (position) {
                    case 0:// 打开照相机
                        // The time is stored before the camera starts because onActivityResult
                        // needs the same file name to crop the photo.
                        photoTime = System.currentTimeMillis();
                        PhotoUtils.takePhoto(activity, 600, photoTime + ".jpg");
                        break;
                    case 1:// 从图库选择照片
                        PhotoUtils.pickPhoto(activity, 601);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so backing out of the camera, gallery or crop
        // leaves the screen unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 600:
                    // A camera result carries no URI here, so the crop is started on the file
                    // named from photoTime; both sources crop with request 602.
                    PhotoUtils.cropImageFile(activity, 602, photoTime + ".jpg");
                    break;
                case 601:
                    PhotoUtils.cropImageUri(activity, 602, data.getData());
                    break;
                case 602:
                    // Only a successful crop (602) reaches the decode and upload path.
                    handlePickedImage(data);
                    break;
                default:
                    break;
            }
        }
    }

    private void handlePickedImage(Intent data) {
        cropAndSaveImage(data);
        // Runs after cropAndSaveImage returns, which is before its background save thread has
        // finished.
        FileUtils.deleteFile(StorageConfig.reportImageDirPath + photoTime + ".png");
    }

    private void cropAndSaveImage(Intent data) {
        // Each selection gets a fresh time-based name, so the saved file does not collide with the
        // camera file named from photoTime.
        final String photoName = String.valueOf(System.currentTimeMillis());
        photoBitmap = null;

        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                // The file at the URI's path is tried first; if nothing can be decoded, the "data"
                // bitmap in the extras is used instead, and if both fail a failure toast is shown.
                photoBitmap = BitmapFactory.decodeFile(uri.getPath());
            }
            if (photoBitmap == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    photoBitmap = (Bitmap) bundle.get("data");
                }
            }
        }

        if (photoBitmap != null) {
            // The dialog shown here stays up through the save, upload and avatar update, and is
            // dismissed by whichever step ends the chain.
            loadingDialog.show();
            new Thread() {
                @Override
                public void run() {
                    try {
                        BitmapUtils.saveBitmap(activity, photoBitmap, photoName);
                        // Recycled right after saving because nothing later reads this bitmap; the
                        // upload works from the saved file.
                        photoBitmap.recycle();

                        // Upload starts back on the UI thread, since it dismisses the dialog and
                        // shows toasts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This path is built the same way as the file name handed to
                                // saveBitmap: reportImageDirPath + photoName + ".png".
                                uploadAvatar(StorageConfig.reportImageDirPath + photoName + ".png");
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                showToast(R.string.select_photo_fail);
                            }
                        });
                    }
                }
            }.start();
        } else {
            showToast(R.string.select_photo_fail);
        }
    }

    // 上传头像
    private void uploadAvatar(String thumb) {
        // Every early exit dismisses the dialog that cropAndSaveImage showed, so none leave the
        // screen blocked.
        if (!AppUtils.isNetworkAvailable(activity)) {
            loadingDialog.dismiss();
            ToastUtils.showToast(activity, R.string.net_isnot_response);
        } else if (StringUtils.isEmpty(thumb)) {
            loadingDialog.dismiss();
            showToast(R.string.image_content_null);
        } else {
            // Two steps: the file upload returns a FileEntity, and its id is then sent to
            // updateAvatar; the local account changes only after both succeed.
            FileUploader.uploadThumb(accountEntity.getMemberid(), thumb, new FileUploader.UploadCallback() {
                @Override
                public void onUploaded(final FileEntity fileEntity) {
                    // An upload that returns no entity or no id counts as a failure and skips the
                    // avatar update.
                    if (!AppUtils.isObjectEmpty(fileEntity) && !AppUtils.isStringEmpty(fileEntity.getId())) {
                        CmsApiClient.getInstance().updateAvatar(activity, accountEntity.getMemberid(), fileEntity.getId(), new Callbacks.BaseResultCallback() {
                            @Override
                            public void onMessage(String message) {
                                loadingDialog.dismiss();
                                showToast(message);
                            }

                            @Override
                            public void onResult(BaseResultEntity result) {
                                loadingDialog.dismiss();

                                showToast(R.string.change_success);

                                try {
                                    loadingDialog.dismiss();

                                    // The URL from the upload, not the local file, becomes the
                                    // account thumb, so the saved JSON and the next
                                    // refreshUserInfo show the server copy.
                                    accountEntity.setThumb(fileEntity.getUrl());
                                    imageLoader.displayImage(fileEntity.getUrl(), avatarImage);
                                    AppUtils.saveAccount(activity, JsonUtils.toJson(accountEntity));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        loadingDialog.dismiss();
                        showToast(R.string.requestfail);
                    }
                }
                @Override
                public void onProgress(long total, long current, boolean isUploading, String path) {
                    // Nothing to do
                }
                @Override
                public void onUploadFailed() {
                    loadingDialog.dismiss();
                    showToast(R.string.requestfail);
                }
            });
        }
    }

    // 显示生日选择对话框
    private void showBirthdayPicker() {
        int year, month, day;
        // All three stored parts must be present to preload the picker; if any is empty, today's
        // date is used.
        if (!StringUtils.isEmpty(accountEntity.getYear()) && !StringUtils.isEmpty(accountEntity.getMonth()) && !StringUtils.isEmpty(accountEntity.getDay())) {
            year = Integer.parseInt(accountEntity.getYear());
            month = Integer.parseInt(accountEntity.getMonth());
            day = Integer.parseInt(accountEntity.getDay());
        } else {
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH starts at 0, so 1 is added to match the 1-based stored month.
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // The dialog and its listener are built on first use and reused; only the date is reset on
        // each open.
        if (birthdayPicker == null) {
            birthdayPicker = new BirthdayPickerDialog(this);
            birthdayPicker.setOnConfirmListener(new BirthdayPickerDialog.OnConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog, DatePicker datePicker) {
                    // DatePicker months also start at 0, hence the +1 below. The check uses the
                    // calendar captured in initView. With that in month 5, day 10 of year Y,
                    // picking Y-5-10 or Y-4-30 passes and Y-5-11 shows the error toast.
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth() + 1;
                    int day = datePicker.getDayOfMonth();

                    // 选择的日期不晚于当前日期才提交
                    if (year < calendar.get(Calendar.YEAR) || (year == calendar.get(Calendar.YEAR) && month < (calendar.get(Calendar.MONTH) + 1))
                            || (year == calendar.get(Calendar.YEAR) && month == (calendar.get(Calendar.MONTH) + 1) && day <= calendar.get(Calendar.DAY_OF_MONTH))) {
                        birthdayPicker.dismiss();
                        // Month and day go to updateBirthday without zero padding (for example
                        // "3", "7"); formatBirthday pads them only for display.
                        updateBirthday(datePicker.getYear() + "", month + "", datePicker.getDayOfMonth() + "");
                    } else {
                        showToast(R.string.birthday_lt_nowdate);
                    }
                }
            });
        }
        // Applies the date chosen above each time the picker is opened.
        birthdayPicker.setDate(year, month, day);
    }

    /**
     * Builds "YYYY-MM-DD" for display, putting the placeholders YYYY, MM or DD in place of empty
     * parts. Non-empty month and day must be numeric, because parseInt throws otherwise. Example:
     * ("1990", "3", "7") gives "1990-03-07", and ("", "12", "") gives "YYYY-12-DD".
     */
    private String formatBirthday(String year, String month, String day) {
        String birthday;
        if (StringUtils.isEmpty(year)) {
            birthday = "YYYY-";
        } else {
            birthday = year + "-";
        }

        if (StringUtils.isEmpty(month)) {
            birthday += "MM-";
        } else {
            // The value is re-parsed before padding, so "03" and "3" both become "03" instead of
            // "003".
            if (Integer.parseInt(month) < 10) {
                birthday += ("0" + Integer.parseInt(month) + "-");
            } else {
                birthday += (month + "-");
            }
        }

        if (StringUtils.isEmpty(day)) {
            birthday += "DD";
        } else {
            if (Integer.parseInt(day) < 10) {
                birthday += ("0" + Integer.parseInt(day));
            } else {
                birthday += day;
            }
        }
        return birthday;
    }

    // 更新生日
    private void updateBirthday(final String year, final String month, final String day) {
        // The formatted string is used to compare with what is shown and, after success, as the
        // new label text.
        final String birthday = formatBirthday(year, month, day);

        // When the chosen date already matches the label, no request is sent; for example,
        // re-confirming the shown 1990-03-07 does nothing.
        if (!birthday.equals(birthdayText.getText().toString())) {
            if (!AppUtils.isNetworkAvailable(activity)) {
                ToastUtils.showToast(activity, R.string.net_isnot_response);
            } else {
                loadingDialog.show();
                // The current gender is sent back unchanged with the new date.
                CmsApiClient.getInstance().editProfile(activity, accountEntity.getMemberid(), accountEntity.getGender(), year, month, day, new Callbacks.BaseResultCallback() {
                    @Override
                    public void onMessage(String message) {
                        loadingDialog.dismiss();
                        showToast(message);
                    }

                    @Override
                    public void onResult(BaseResultEntity result) {
                        loadingDialog.dismiss();

                        try {
                            // The account is updated only after the server accepts, so a failed
                            // request leaves both the label and the stored account as they were.
                            accountEntity.setDay(day);
                            accountEntity.setMonth(month);
                            accountEntity.setYear(year);
                            birthdayText.setText(birthday);
                            AppUtils.saveAccount(activity, JsonUtils.toJson(accountEntity));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
