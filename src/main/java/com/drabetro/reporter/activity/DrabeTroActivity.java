/*
 * Main menu screen. The title bar takes the theme colour and the app name, and six entries are
 * wired to one click handler that picks a target screen by view id. The user info entry also
 * passes the stored account as the "accountEntity" extra.
 */
package com.drabetro.reporter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter_cjy.R;

/**
 * Main screen: the entries to the parts that no other screen opens.
 */
public class DrabeTroActivity extends DrabeTroAbscractActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        // initView runs from the base onCreate after setContentView, so these lookups find views
        // in the inflated layout.
        findView(R.id.title_layout).setBackgroundColor(ThemeUtil.getThemeColor(this));
        ((TextView) findView(R.id.title_text)).setText(R.string.app_name);
        findView(R.id.main_gaojian).setOnClickListener(this);
        findView(R.id.main_quick).setOnClickListener(this);
        findView(R.id.main_sucai).setOnClickListener(this);
        findView(R.id.main_live).setOnClickListener(this);
        findView(R.id.main_setting).setOnClickListener(this);
        findView(R.id.main_userinfo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case fall to default and do nothing, so a new entry needs both a listener
        // and a case here.
        switch (v.getId()) {
            case R.id.main_gaojian:
                startActivity(new Intent(this, DrabeTroGaojianActivity.class));
                break;
            case R.id.main_quick:
                startActivity(new Intent(this, DrabeTroQuickCreateActivity.class));
                break;
            case R.id.main_sucai:
                startActivity(new Intent(this, DrabeTroSucaiActivity.class));
                break;
            case R.id.main_live:
                startActivity(new Intent(this, DrabeTroLiveActivity.class));
                break;
            case R.id.main_setting:
                startActivity(new Intent(this, DrabeTroSettingActivity.class));
                break;
            case R.id.main_userinfo:
                // The account is loaded from storage at click time rather than kept in a field, so
                // the extra carries whatever was saved last.
                startActivity(new Intent(this, DrabeTroUserInfoActivity.class)
                        .putExtra("accountEntity", AppUtils.loadAccount(this)));
                break;
            default:
                break;
        }
    }
}
