/*
 * Edits one field of the saved account, chosen by the integer "type" extra: 1 for name, 2 for
 * gender, 3 for password, with 1 as the default. initData loads the account with
 * AppUtils.loadAccount and shows only that type's layout; it writes into views that initView
 * binds, so initView has to run first. The submit button checks the network, validates the input,
 * shows the shared progress dialog and calls the matching CmsApiClient method, and every callback
 * dismisses the dialog. A successful name or gender change is written back into accountEntity and
 * saved as JSON before the screen closes. A successful password change clears the saved account
 * and restarts at the login screen.
 */
package com.drabetro.reporter.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.reporter.api.CmsApiClient;
import com.drabetro.reporter.api.Callbacks.BaseResultCallback;
import com.drabetro.reporter.helper.ActivityAnimation;
import com.drabetro.reporter.helper.ActivityCollector;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter.helper.ToastUtils;
import com.drabetro.reporter.model.AccountEntity;
import com.drabetro.reporter.model.BaseResultEntity;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.JsonUtils;
import com.cytero.librarys.utils.ViewStyleUtils;

public class DrabeTroEditUserInfoActivity extends DrabeTroAbscractActivity implements View.OnClickListener {
    /**
     * Read once in initData; it picks both the visible layout and which request the submit button
     * sends.
     */
    private int type;

    private EditText passwordEdit;
    private EditText newPasswordEdit;
    private EditText nicknameEdit;

    private Button submitButton;

    private ImageView nicknameCleanIcon;
    private ImageView passwordCleanIcon;
    private ImageView newPasswordCleanIcon;

    /**
     * One progress dialog shared by all three requests, and each is shown only when not already
     * showing, so a second tap cannot stack another dialog.
     */
    private Dialog loadingDialog;
    private TextView titleTv;
    private View nicknameLayout;
    private View passwordLayout;
    private View sexLayout;
    private ImageView manIcon;
    private ImageView femaleIcon;

    /**
     * Loaded once in initData, changed in place by a successful name or gender update, then saved
     * back as JSON.
     */
    private AccountEntity accountEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_userinfo;
    }

    @Override
    public void initData() {
        loadingDialog = DialogUtils.getInstance(this).createProgressDialog(null);
        type = getIntent().getIntExtra("type", 1);
        // Any exception from loading is only printed, and accountEntity then keeps its earlier
        // value.
        try {
            accountEntity = AppUtils.loadAccount(activity);
            // Only an account that loads but has an empty memberid gives the toast and the close.
            // The method does not return there, so the switch below still runs.
            if (!AppUtils.isObjectEmpty(accountEntity)) {
                if (AppUtils.isStringEmpty(accountEntity.getMemberid())) {
                    ToastUtils.showToast(activity, "用户信息为空");
                    applyTransition(activity, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (type) {
            case 1:
                titleTv.setText("修改姓名");
                nicknameLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.GONE);
                sexLayout.setVisibility(View.GONE);
                // The name field starts with the current nickname, and its watcher then shows the
                // clear icon when that text is not empty.
                nicknameEdit.setText(accountEntity.getNickname());
                break;
            case 2:
                titleTv.setText("修改性别");
                nicknameLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                sexLayout.setVisibility(View.VISIBLE);
                // An empty gender or the male value selects the male icon, and any other value
                // selects female; for example "" shows male and "女" shows female.
                if (AppUtils.isStringEmpty(accountEntity.getGender())
                        || "男".equals(accountEntity.getGender())) {
                    manIcon.setVisibility(View.VISIBLE);
                    femaleIcon.setVisibility(View.GONE);
                } else {
                    manIcon.setVisibility(View.GONE);
                    femaleIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                titleTv.setText("修改密码");
                nicknameLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
                sexLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        titleTv = findViewById(R.id.title_text);
        // Placeholder title, replaced in initData to match the type.
        titleTv.setText("修改姓名");
        View rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ThemeUtil.getThemeColor(this));
        TextView tv_back = findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        ViewStyleUtils.setIconText(this, tv_back,
                R.string.txicon_top_back_48);
        nicknameLayout = findViewById(R.id.edit_nickname_layout);
        passwordLayout = findViewById(R.id.edit_passwpord_layout);
        sexLayout = findViewById(R.id.edit_sex_layout);
        nicknameEdit = findViewById(R.id.edit_nickname);
        // Each watcher is given its field's id, so this one class serves all three inputs.
        nicknameEdit.addTextChangedListener(new ClearButtonTextWatcher(R.id.edit_nickname));
        nicknameCleanIcon = findViewById(R.id.edit_nickname_clean);
        nicknameCleanIcon.setOnClickListener(this);
        passwordEdit = findViewById(R.id.edit_password);
        passwordEdit.addTextChangedListener(new ClearButtonTextWatcher(R.id.edit_password));
        passwordCleanIcon = findViewById(R.id.edit_password_clean);
        passwordCleanIcon.setOnClickListener(this);
        newPasswordEdit = findViewById(R.id.edit_password_first);
        newPasswordEdit.addTextChangedListener(new ClearButtonTextWatcher(R.id.edit_password_first));
        newPasswordCleanIcon = findViewById(R.id.edit_password_first_clean);
        newPasswordCleanIcon.setOnClickListener(this);
        submitButton = findViewById(R.id.logincloud_login);
        submitButton.setOnClickListener(this);
        manIcon = findViewById(R.id.edit_sex_man_image);
        femaleIcon = findViewById(R.id.edit_sex_female_image);
        findViewById(R.id.edit_sex_male_layout).setOnClickListener(this);
        findViewById(R.id.edit_sex_female_layout).setOnClickListener(this);
    }

    /**
     * Shows a field's clear icon only while its trimmed text is not empty.
     */
    private class ClearButtonTextWatcher implements TextWatcher {
        private int viewId;

        public ClearButtonTextWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is read again from the field by id rather than from s, and it is trimmed,
            // so a field holding only spaces keeps its icon hidden.
            switch (viewId) {
                case R.id.edit_nickname:
                    String username = nicknameEdit.getText().toString().trim();
                    nicknameCleanIcon.setVisibility(AppUtils.isStringEmpty(username) ? View.GONE
                            : View.VISIBLE);
                    break;

                case R.id.edit_password:
                    String passwordold = passwordEdit.getText().toString().trim();
                    passwordCleanIcon
                            .setVisibility(AppUtils.isStringEmpty(passwordold) ? View.GONE
                                    : View.VISIBLE);
                    break;

                case R.id.edit_password_first:
                    String password = newPasswordEdit.getText().toString().trim();
                    newPasswordCleanIcon.setVisibility(AppUtils.isStringEmpty(password) ? View.GONE
                            : View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) { // 控制点击事件
            case R.id.edit_nickname_clean:
                // Clearing the text fires the watcher, which then hides this clear icon.
                nicknameEdit.setText("");
                break;
            case R.id.edit_sex_male_layout:
                // The chosen gender lives only in which icon is visible; submit later reads
                // manIcon's visibility to decide.
                manIcon.setVisibility(View.VISIBLE);
                femaleIcon.setVisibility(View.GONE);
                break;
            case R.id.edit_sex_female_layout:
                manIcon.setVisibility(View.GONE);
                femaleIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.edit_password_clean:
                passwordEdit.setText("");
                break;
            case R.id.edit_password_first_clean:
                newPasswordEdit.setText("");
                break;
            case R.id.logincloud_login:
                // When offline, only a toast is shown, and no input is checked or sent.
                if (AppUtils.isNetworkAvailable(activity)) {
                    switch (type) {
                        case 1:
                            if (AppUtils.checkEditTextNotEmpty(nicknameEdit)) {
                                if (!loadingDialog.isShowing()) {
                                    loadingDialog.show();
                                }
                                CmsApiClient.getInstance().updateName(activity,
                                        accountEntity.getMemberid(),
                                        AppUtils.getEditTextString(nicknameEdit),
                                        new BaseResultCallback() {
                                            @Override
                                            public void onResult(BaseResultEntity entity) {
                                                // The dialog is dismissed before anything else, so
                                                // the screen does not stay blocked if saving fails.
                                                loadingDialog.dismiss();
                                                showToast(R.string.change_success);
                                                try {
                                                    // The nickname is read from the field again when the
                                                    // response arrives and is stored in the account
                                                    // before saving.
                                                    accountEntity.setNickname(AppUtils
                                                            .getEditTextString(nicknameEdit));
                                                    // A failure to save is only printed, and the screen
                                                    // still finishes.
                                                    AppUtils.saveAccount(activity,
                                                            JsonUtils.toJson(accountEntity));
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                                activity.finish();
                                            }

                                            @Override
                                            public void onMessage(String message) {
                                                loadingDialog.dismiss();
                                                showToast(message);
                                            }
                                        });
                            } else {
                                nicknameEdit.requestFocus();
                                ToastUtils.showToast(activity, "姓名不能为空,请正确输入");
                            }
                            break;
                        case 2:
                            final String mSex;
                            // The male value is sent when the male icon is visible, and the female
                            // value otherwise.
                            if (manIcon.getVisibility() == View.VISIBLE) {
                                mSex = "男";
                            } else {
                                mSex = "女";
                            }
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                            // The stored birth year, month and day are passed as they are, so the
                            // request changes only the gender.
                            CmsApiClient.getInstance().editProfile(activity,
                                    accountEntity.getMemberid(),
                                    mSex,
                                    accountEntity.getYear(),
                                    accountEntity.getMonth(),
                                    accountEntity.getDay(),
                                    new BaseResultCallback() {

                                        @Override
                                        public void onResult(BaseResultEntity entity) {
                                            loadingDialog.dismiss();
                                            try {
                                                accountEntity.setGender(mSex);
                                                AppUtils.saveAccount(activity, JsonUtils.toJson(accountEntity));
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            activity.finish();
                                        }

                                        @Override
                                        public void onMessage(String message) {
                                            loadingDialog.dismiss();
                                            showToast(message);
                                        }
                                    }
                            );

                            break;
                        case 3:

                            // The checks run in order: the old password must be present, then the
                            // new one, then the two must differ, and each failure focuses the
                            // field or gives its own toast.
                            if (AppUtils.checkEditTextNotEmpty(passwordEdit)) {
                                if (AppUtils.checkEditTextNotEmpty(newPasswordEdit)) {
                                    // The comparison uses the same getEditTextString values that
                                    // the request sends.
                                    if (!AppUtils.getEditTextString(newPasswordEdit)
                                            .equals(AppUtils.getEditTextString(passwordEdit))) {
                                        if (!loadingDialog.isShowing()) {
                                            loadingDialog.show();
                                        }

                                        CmsApiClient.getInstance().changePassword(activity,
                                                accountEntity.getMemberid(),
                                                AppUtils.getEditTextString(passwordEdit),
                                                AppUtils.getEditTextString(newPasswordEdit),
                                                new BaseResultCallback() {

                                                    @Override
                                                    public void onResult(final BaseResultEntity entity) {
                                                        loadingDialog.dismiss();
                                                        showToast(R.string.change_success);
                                                        // The saved account is replaced with an empty
                                                        // string, the other screens are finished, and login
                                                        // opens, so the user has to sign in again with the
                                                        // new password.
                                                        AppUtils.saveAccount(activity, "");
                                                        ActivityCollector.finishOthers(activity);
                                                        activity.startActivity(new Intent(activity, DrabeTroLoginActivity.class));
                                                        applyTransition(activity, 0);

                                                    }

                                                    @Override
                                                    public void onMessage(String message) {
                                                        loadingDialog.dismiss();
                                                        // On failure the server message is shown and the
                                                        // screen stays open, so the user can change the
                                                        // input and submit again.
                                                        showToast(message);
                                                    }
                                                });
                                    } else {
                                        ToastUtils.showToast(activity, "新旧密码不能一样");
                                    }
                                } else {
                                    newPasswordEdit.requestFocus();
                                    ToastUtils.showToast(activity, "新密码不能为空,请正确输入");
                                }

                            } else {
                                passwordEdit.requestFocus();
                                ToastUtils.showToast(activity, "旧密码不能为空,请正确输入");
                            }
                            break;
                        default:
                            break;
                    }

                } else {

                    ToastUtils.showToast(activity, R.string.net_isnot_response);
                }
                break;
            case R.id.back_text:
                // Closes this screen and then plays the back transition.
                activity.finish();
                ActivityAnimation.applyTransition(activity, 1);
                break;
            default:

                break;
        }
    }

}
