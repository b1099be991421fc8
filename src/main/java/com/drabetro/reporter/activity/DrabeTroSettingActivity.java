/*
 * Settings screen that shows the stored save and resend choices, shows how much cache the app
 * holds, and clears that cache on request. Tapping the save or resend row opens the picker screen
 * with a "type" extra, and onResume reloads both choices when the user comes back. Two worker
 * threads do the slow file work, one measuring size and one clearing, and each ends by posting a
 * message code to the handler, which updates the label and toast on the main thread. The label
 * text "0.0M" doubles as the "nothing to clear" marker that onClick checks.
 */
package com.drabetro.reporter.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.reporter.helper.ActivityAnimation;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.FileSizeUtils;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.PreferenceUtils;
import com.cytero.librarys.utils.ViewStyleUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class DrabeTroSettingActivity extends DrabeTroAbscractActivity implements
        View.OnClickListener {

    private TextView autoSaveText;
    private TextView autoUpdateText;
    private TextView autoClearText;

    /**
     * Total cache size in MB. The size thread writes it before posting code 6, so the handler
     * always reads a finished sum.
     */
    float cacheSize = 0;

    /**
     * A single Toast is reused, so each new message replaces the text already shown rather than
     * queueing another toast.
     */
    Toast toast;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected int getLayoutId() {
        return R.layout.aty_setting;
    }

    @Override
    public void initData() {
        // refreshSettings writes into the text views assigned in initView, so initView must have
        // run first.
        refreshSettings();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_text)).setText("设置");
        View rl_title = findView(R.id.title_layout);
        rl_title.setBackgroundColor(ThemeUtil.getThemeColor(this));
        TextView tv_back = (TextView) findView(R.id.back_text);
        tv_back.setOnClickListener(this);
        ViewStyleUtils.setIconText(this, tv_back, R.string.txicon_top_back_48);
        findViewById(R.id.auto_update_layout).setOnClickListener(this);
        findViewById(R.id.auto_clear_layout).setOnClickListener(this);
        findViewById(R.id.auto_save_layout).setOnClickListener(this);
        autoSaveText = (TextView) findViewById(R.id.auto_save_tv);
        autoUpdateText = (TextView) findViewById(R.id.auto_update_tv);
        autoClearText = (TextView) findViewById(R.id.auto_clear_clean_tv);

        // 计算缓存大小
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sums the MB sizes of three folders: the SD-card path, the internal files folder
                // and the cache folder. For example, 1.5 + 0.3 + 0.2 gives 2.0.
                cacheSize = FileSizeUtils
                        .getFileSizeMb(FileSizeUtils.getSdCardPath())
                        + FileSizeUtils
                        .getFileSizeMb(activity.getFilesDir()
                                .getAbsolutePath())
                        + FileSizeUtils.getFileSizeMb(activity.getCacheDir()
                        .getAbsolutePath());
                AppUtils.sendHandlerMessage(handler, 6);
            }
        }).start();
        // Placeholder shown until message 6 arrives. A clear tapped before then sees "0.0M" and
        // only empties the image loader's caches.
        autoClearText.setText("0.0M");

        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
    }

    public void refreshSettings() {
        // If a key is missing, these defaults are shown. The keys and defaults match those the
        // picker screen reads and writes.
        String localSave = PreferenceUtils.getInstance(activity).getString("autosave_info", "及时保存");
        String localUpdate = PreferenceUtils.getInstance(activity).getString("autoupdate_info", "不重传");
        autoSaveText.setText(localSave);
        autoUpdateText.setText(localUpdate);
    }

    @Override
    public void onClick(View v) {
        // Both setting rows open the same activity. Only the "type" extra tells it apart, and the
        // picker compares it against "自动上传".
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.auto_save_layout:
                intent.setClass(activity, DrabeTroSettingSaveActivity.class);
                intent.putExtra("type", "自动保存");
                startActivity(intent);
                break;
            case R.id.auto_update_layout:
                intent.setClass(activity, DrabeTroSettingSaveActivity.class);
                intent.putExtra("type", "自动上传");
                startActivity(intent);
                break;
            case R.id.back_text:
                activity.finish();
                ActivityAnimation.applyTransition(activity, 1);
                break;
            case R.id.auto_clear_layout:
                toast.setText(R.string.InDealing);
                toast.show();
                // The image loader's memory and disk caches are cleared on every tap, before the
                // label check decides whether file clearing is also needed.
                imageLoader.clearMemoryCache();
                imageLoader.clearDiscCache();
                String cacheLabel = autoClearText.getText().toString();
                // The shown label stands in for the measured size, so clearing is skipped whenever
                // it reads exactly "0.0M".
                if ("0.0M".equals(cacheLabel)) {
                    toast.setText(R.string.NoChacheToClear);
                    toast.show();
                } else {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // 删除所有资源缓存
                            try {
                                // An exception is only printed. Message 5 is still sent, so the
                                // handler then deletes the SD-card path and reports the result
                                // either way.
                                AppUtils.clearCache(activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            AppUtils.sendHandlerMessage(handler, 5);
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回成功提示
     */
    private Handler handler = new Handler() {
        // The Handler is created during field initialization, so it binds to the constructing
        // thread's looper. That lets both worker threads hand their results here to update views.
        @Override
        public void handleMessage(Message msg) {
            String str = "";
            switch (msg.what) {
                case 5:
                    // This deletion runs on the main thread. If the path does not exist, only the
                    // caches cleared above held anything, so the clear counts as done.
                    File file = new File(FileSizeUtils.getSdCardPath());
                    if (file.exists()) {
                        // A folder is removed through the recursive helper, and a plain file with
                        // File.delete. Either way the label resets only when the deletion reports
                        // success.
                        if (file.isDirectory()) {
                            boolean isOK = AppUtils.deleteFilesRecursive(file);
                            if (isOK) {
                                autoClearText.setText("0.0M");
                                toast.setText(R.string.clearChacheSuccess);
                            } else {
                                toast.setText(R.string.clearChacheFail);
                            }
                            toast.show();
                        } else {
                            boolean isOK = file.delete();
                            if (isOK) {
                                autoClearText.setText("0.0M");
                                toast.setText(R.string.clearChacheSuccess);
                            } else {
                                toast.setText(R.string.clearChacheFail);
                            }
                            toast.show();
                        }
                    } else {
                        autoClearText.setText("0.0M");
                        toast.setText(R.string.clearChacheSuccess);
                        toast.show();
                    }
                    break;
                case 6:
                    // Rounds the measured total to one decimal and adds "M". This text is what the
                    // clear button later compares against "0.0M".
                    str = FileSizeUtils.roundToOneDecimal(cacheSize) + "M";
                    autoClearText.setText(str);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the preferences after the picker screen finishes, so a newly chosen option
        // appears right away.
        refreshSettings();
    }
}
