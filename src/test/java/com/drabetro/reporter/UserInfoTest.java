/*
 * Walks the personal settings screen, opened from the main screen, against the server held in cms.
 * Each change is checked twice: on the server's account record, and in the account the app stores
 * locally, read through AppUtils.loadAccount. The first test covers the avatar chain (option
 * dialog, gallery pick, crop result, upload, thumb update), the birthday dialog with its
 * future-date check, and logout. The second covers the nickname, gender and password editors, each
 * reached with follow from the settings screen. Both tests end on the login screen, with the main
 * and settings screens finishing.
 */
package com.drabetro.reporter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.reporter.activity.DrabeTroActivity;
import com.drabetro.reporter.activity.DrabeTroLoginActivity;
import com.drabetro.reporter.activity.DrabeTroUserInfoActivity;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.model.AccountEntity;
import com.drabetro.reporter_cjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cms.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 personal settings and J12 edit name, gender, password, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest extends AppTestBase {

    /**
     * The settings screen is whatever follow(main) gives after the click on the main screen's
     * entry.
     */
    private DrabeTroUserInfoActivity openUserInfo(DrabeTroActivity main) throws Exception {
        main.findViewById(R.id.main_userinfo).performClick();
        return follow(main);
    }

    @Test
    public void avatarFromGalleryAndBirthdayAreSavedThenLogout() throws Exception {
        DrabeTroActivity main = mainScreen();
        DrabeTroUserInfoActivity info = openUserInfo(main);
        // The birthday is shown as year-month-day with a zero-padded month and day, so 5 and 20
        // show as 1990-05-20.
        assertEquals("1990-05-20", ((TextView) info.findViewById(R.id.setting_user_birthday_tv)).getText().toString());
        ImageView avatar = info.findViewById(R.id.user_image);
        // The avatar loads asynchronously. The test waits for a bitmap and keeps that drawable, so
        // the change after cropping can be detected by identity.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        Drawable before = avatar.getDrawable();

        // Gallery pick, then the crop app answers with the cropped bitmap.
        info.findViewById(R.id.setting_user_image_layout).performClick();
        // option_two is the gallery choice. The next activity started for a result must be an
        // ACTION_PICK.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_option_two).performClick();
        ShadowActivity screen = shadowOf(info);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Answering with the picked uri makes the screen start the crop step, with that uri as its
        // data.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        // The crop answers with a 200×200 bitmap in the data extra. The screen is expected to
        // upload it, set it as the server's thumb and store the new thumb locally, all
        // asynchronously, hence the combined wait.
        screen.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        waitFor(() -> avatar.getDrawable() != before && avatar.getDrawable() instanceof BitmapDrawable
                && AppUtils.loadAccount(info).getThumb().equals(cms.account("reporter").thumb));
        // The last stored file is that upload: its type is image, and its url is what the
        // account's thumb now points at.
        CmsServer.StoredFile uploaded = cms.files().get(cms.files().size() - 1);
        assertEquals("image", uploaded.type);
        assertEquals(uploaded.url, cms.account("reporter").thumb);

        // A date after today is refused; an earlier one is saved.
        info.findViewById(R.id.setting_user_birthday_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        DatePicker date = picker.findViewById(R.id.birthday_picker);
        // Tomorrow is computed from the current clock, so the check holds on any run date.
        // Calendar months are zero-based, as DatePicker.updateDate expects.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.birthday_confirm).performClick();
        // The refusal shows a toast and leaves the dialog open, so another date can be picked.
        assertEquals(info.getString(R.string.birthday_lt_nowdate), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        // DatePicker months are zero-based, so 2 is March. The server receives month 3 and day 7
        // as unpadded strings, and the label shows 1985-03-07.
        date.updateDate(1985, 2, 7);
        picker.findViewById(R.id.birthday_confirm).performClick();
        waitFor(() -> "1985".equals(cms.account("reporter").year));
        assertEquals("3", cms.account("reporter").month);
        assertEquals("7", cms.account("reporter").day);
        // The server copy and the local copy update separately, so each is waited for on its own.
        waitFor(() -> "1985".equals(AppUtils.loadAccount(info).getYear()));
        AccountEntity stored = AppUtils.loadAccount(info);
        assertEquals("3", stored.getMonth());
        assertEquals("7", stored.getDay());
        assertEquals("1985-03-07", ((TextView) info.findViewById(R.id.setting_user_birthday_tv)).getText().toString());

        // Logout: the dialog's 确定 clears the account, closes the other screens, opens the login.
        info.findViewById(R.id.setting_user_exit_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_cancel).performClick();
        // Checked right after the click, with no wait: logout is expected to happen synchronously,
        // unlike the server calls above.
        assertNull(AppUtils.loadAccount(info));
        assertTrue(main.isFinishing());
        assertTrue(info.isFinishing());
        assertTrue(follow(info) instanceof DrabeTroLoginActivity);
    }

    @Test
    public void nameAndGenderAreSavedWrongOldPasswordRefusedNewPasswordLogsOut() throws Exception {
        DrabeTroActivity main = mainScreen();
        DrabeTroUserInfoActivity info = openUserInfo(main);

        info.findViewById(R.id.setting_user_name_layout).performClick();
        Activity edit = follow(info);
        ((EditText) edit.findViewById(R.id.edit_nickname)).setText("李记者");
        // The editors use logincloud_login as their save button. Saving calls the server and
        // closes the editor when it answers, so the test waits for isFinishing.
        edit.findViewById(R.id.logincloud_login).performClick();
        waitFor(edit::isFinishing);
        assertEquals("李记者", cms.account("reporter").nickname);
        assertEquals("李记者", AppUtils.loadAccount(info).getNickname());

        info.findViewById(R.id.setting_user_sex_layout).performClick();
        Activity sex = follow(info);
        sex.findViewById(R.id.edit_sex_female_layout).performClick();
        sex.findViewById(R.id.logincloud_login).performClick();
        waitFor(sex::isFinishing);
        assertEquals("女", cms.account("reporter").gender);
        // The year still reads 1990 after the gender change, so saving the gender must not lose
        // the stored birthday on the server.
        assertEquals("1990", cms.account("reporter").year);
        assertEquals("女", AppUtils.loadAccount(info).getGender());

        info.findViewById(R.id.setting_user_changepassword_layout).performClick();
        Activity password = follow(info);
        ((EditText) password.findViewById(R.id.edit_password)).setText("wrong");
        ((EditText) password.findViewById(R.id.edit_password_first)).setText("654321");
        // A wrong old password must leave the editor open and the server password unchanged. The
        // refusal shows up as a toast after the server answers, so the test waits for its text.
        password.findViewById(R.id.logincloud_login).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(password.isFinishing());
        assertEquals("123456", cms.account("reporter").password);

        ((EditText) password.findViewById(R.id.edit_password)).setText("123456");
        // Only the old password is corrected; the new password field keeps the value it already
        // had.
        password.findViewById(R.id.logincloud_login).performClick();
        waitFor(password::isFinishing);
        assertEquals("654321", cms.account("reporter").password);
        // A successful change logs out just like the explicit logout: no stored account, the
        // earlier screens finishing, and the login screen opened from the password editor.
        assertNull(AppUtils.loadAccount(password));
        assertTrue(main.isFinishing());
        assertTrue(info.isFinishing());
        assertTrue(follow(password) instanceof DrabeTroLoginActivity);
    }
}
