/*
 * Login form. A click checks that both fields have text, then calls the CMS login with the entered
 * values. Messages from the client are shown as toasts. When an account arrives, it is saved as
 * JSON, the main screen is started, and this screen finishes, so Back does not return to the form.
 */
package com.drabetro.reporter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.drabetro.reporter.api.Callbacks;
import com.drabetro.reporter.api.CmsApiClient;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.JsonUtils;
import com.drabetro.reporter.model.AccountEntity;
import com.drabetro.reporter_cjy.R;

/**
 * Login screen: sends the user name and password to the CMS, stores the account it answers and
 * opens the main screen.
 */
public class DrabeTroLoginActivity extends DrabeTroAbscractActivity implements View.OnClickListener {
    private EditText userNameEdit;
    private EditText passwordEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        userNameEdit = findView(R.id.login_username);
        passwordEdit = findView(R.id.login_password);
        findView(R.id.login_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the login button uses this listener, so no id check is needed. The username is
        // checked first, so when both fields are empty only its toast shows.
        if (!AppUtils.checkEditTextNotEmpty(userNameEdit)) {
            showToast(R.string.login_username_empty);
            return;
        }
        if (!AppUtils.checkEditTextNotEmpty(passwordEdit)) {
            showToast(R.string.login_password_empty);
            return;
        }
        CmsApiClient.getInstance().login(activity, AppUtils.getEditTextString(userNameEdit),
                AppUtils.getEditTextString(passwordEdit), new Callbacks.AccountCallback() {
                    @Override
                    public void onMessage(String message) {
                        showToast(message);
                    }

                    @Override
                    public void onAccount(AccountEntity accountEntity) {
                        // A failed save is only printed. The main screen still opens, with nothing
                        // newly stored.
                        try {
                            AppUtils.saveAccount(activity, JsonUtils.toJson(accountEntity));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        startActivity(new Intent(activity, DrabeTroActivity.class));
                        finish();
                    }
                });
    }
}
