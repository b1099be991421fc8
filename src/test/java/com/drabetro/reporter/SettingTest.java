/*
 * Tests the settings screen reached from the main screen. openSettings clicks the settings entry,
 * checks that the started intent names DrabeTroSettingActivity, and builds that screen with setup.
 * choose opens a choice screen from a row while the settings controller is paused, taps the option
 * whose text matches, and resumes settings so the row can be read again. The cache test fills a
 * file under the SD card path and one in the app cache, then checks the size label, the clearing,
 * and that a second clear finds nothing.
 */
package com.drabetro.reporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.reporter.activity.DrabeTroActivity;
import com.drabetro.reporter.activity.DrabeTroSettingActivity;
import com.drabetro.reporter.helper.FileSizeUtils;
import com.drabetro.reporter_cjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 settings, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTestBase {

    private ActivityController<DrabeTroSettingActivity> openSettings() throws Exception {
        DrabeTroActivity main = mainScreen();
        main.findViewById(R.id.main_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DrabeTroSettingActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the full create, start and resume sequence with the captured intent, so the
        // screen gets what the main screen sent.
        return Robolectric.buildActivity(DrabeTroSettingActivity.class, next).setup();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the choice screen from the given row and taps the option with the given text. */
    private static void choose(ActivityController<DrabeTroSettingActivity> settings, int row, String option)
            throws Exception {
        settings.get().findViewById(row).performClick();
        // Settings is paused while the choice screen is in front and resumed at the end, so the
        // labels read afterwards come after a fresh resume.
        settings.pause();
        Activity choice = follow(settings.get());
        // Idling lets the choice list build its rows; with no children, no option would be
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = choice.findViewById(R.id.setting_textfont_listview);
        // Every row whose text matches is clicked; with no match the choice screen stays open and
        // the assertion below fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (option.equals(text(list.getChildAt(i), R.id.setting_selectd_text))) {
                list.getChildAt(i).performClick();
            }
        }
        assertTrue(choice.isFinishing());
        settings.resume();
    }

    @Test
    public void picksSaveAndResendChoices() throws Exception {
        ActivityController<DrabeTroSettingActivity> settings = openSettings();
        // Defaults before any choice: 及时保存 for saving and 不重传 for resending.
        assertEquals("及时保存", text(settings.get(), R.id.auto_save_tv));
        assertEquals("不重传", text(settings.get(), R.id.auto_update_tv));

        choose(settings, R.id.auto_save_layout, "不保存");
        choose(settings, R.id.auto_update_layout, "3次");

        assertEquals("不保存", text(settings.get(), R.id.auto_save_tv));
        assertEquals("3次", text(settings.get(), R.id.auto_update_tv));
        // Both choices are stored in the default_sharedpreferences file under autosave_info and
        // autoupdate_info.
        SharedPreferences prefs = settings.get()
                .getSharedPreferences("default_sharedpreferences", Context.MODE_PRIVATE);
        assertEquals("不保存", prefs.getString("autosave_info", null));
        assertEquals("3次", prefs.getString("autoupdate_info", null));
    }

    @Test
    public void clearsCacheThenHasNothingToClear() throws Exception {
        // A device with its card mounted; the app folder holds a photo, the app's cache a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 300 * 1024 = 307200 bytes; 307200 / 1048576 is about 0.29, which the label shows as
        // 0.3M.
        File photo = new File(FileSizeUtils.getSdCardPath(), "Image/photo.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[300 * 1024]);
        }
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached");
        // An empty file in the app cache; the clear must delete it as well.
        assertTrue(cached.createNewFile());
        DrabeTroSettingActivity settings = openSettings().get();
        // Waits until the label leaves 0.0M, then checks the computed value.
        waitFor(() -> !"0.0M".equals(text(settings, R.id.auto_clear_clean_tv)));
        assertEquals("0.3M", text(settings, R.id.auto_clear_clean_tv));

        settings.findViewById(R.id.auto_clear_layout).performClick();
        String success = settings.getString(R.string.clearChacheSuccess);
        // Clearing is not finished on click; the success toast marks when the label and the files
        // can be checked.
        waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.0M", text(settings, R.id.auto_clear_clean_tv));
        assertFalse(photo.exists());
        assertFalse(cached.exists());

        // A second clear, with nothing left, only shows the NoChacheToClear toast.
        settings.findViewById(R.id.auto_clear_layout).performClick();
        assertEquals(settings.getString(R.string.NoChacheToClear), ShadowToast.getTextOfLatestToast());
    }
}
