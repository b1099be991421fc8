/*
 * Picker screen that lists either the save modes or the resend modes, chosen by the caller's
 * "type" extra, and marks the option currently stored. Tapping a row stores that option under the
 * matching preference key and closes the screen. The calling screen's onResume then shows the new
 * value. The outer field savedValue is shared with the adapter, which reads it to mark the
 * selected row and writes it when a row is tapped.
 */
package com.drabetro.reporter.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.reporter.ReportOptions;
import com.drabetro.reporter.helper.ActivityAnimation;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.PreferenceUtils;
import com.cytero.librarys.utils.ViewStyleUtils;

public class DrabeTroSettingSaveActivity extends DrabeTroAbscractActivity implements
        View.OnClickListener {

    private TextView titleText;
    private String type = "自动保存";
    private ListView listView;
    /**
     * Label of the stored option. Rows are matched by exact string equality with the option texts.
     */
    private String savedValue;
    boolean isAutoSave = true;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_setting_save;
    }

    @Override
    public void initData() {
        // The caller must supply the extra, since equals is called on it. Any value other than
        // "自动上传" is treated as the save-mode list.
        type = getIntent().getStringExtra("type");
        if (type.equals("自动上传")) {
            isAutoSave = false;
            savedValue = PreferenceUtils.getInstance(activity).getString("autoupdate_info", "不重传");
        } else {
            isAutoSave = true;
            savedValue = PreferenceUtils.getInstance(activity).getString("autosave_info", "及时保存");
        }
        titleText.setText(type);
        // Uses titleText and listView, so initView must have assigned them before this runs.
        listView.setAdapter(new SettingAdapter(isAutoSave));
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        View rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ThemeUtil.getThemeColor(this));
        TextView tv_back = (TextView) findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        ViewStyleUtils.setIconText(this, tv_back, R.string.txicon_top_back_48);

        listView = (ListView) findViewById(R.id.setting_textfont_listview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                activity.finish();
                ActivityAnimation.applyTransition(activity, 1);
                break;
            default:
                break;
        }
    }

    class SettingAdapter extends BaseAdapter {

        boolean isSave;
        String[] options;

        public SettingAdapter(boolean isSave) {
            super();
            this.isSave = isSave;
            if (this.isSave) {
                // Options come from the shared ReportOptions arrays. Stored values only match if
                // they equal one of these texts.
                options = ReportOptions.saveModes;
            } else {
                options = ReportOptions.resendModes;
            }
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return getOption(position);
        }

        public String getOption(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private ImageView selectedIcon;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(activity).inflate(R.layout.activity_setting_item, null);
            TextView optionText = (TextView) view.findViewById(R.id.setting_selectd_text);
            selectedIcon = (ImageView) view.findViewById(R.id.setting_selectd_btn);

            optionText.setText(options[position]);

            // If the stored value equals none of the options, no row shows the selection icon.
            if (savedValue.equals(options[position])) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped label under "autosave_info" or "autoupdate_info",
                    // depending on which list this adapter shows.
                    savedValue = options[position];
                    if (isSave)
                        PreferenceUtils.getInstance(activity).putString("autosave_info", savedValue);
                    else
                        PreferenceUtils.getInstance(activity).putString("autoupdate_info", savedValue);

                    selectedIcon.setVisibility(View.VISIBLE);
                    SettingAdapter.this.notifyDataSetChanged();
                    // Closes right after saving, so the previous screen's onResume reads the new
                    // value.
                    activity.finish();
                }
            });

            return view;
        }

    }

}
