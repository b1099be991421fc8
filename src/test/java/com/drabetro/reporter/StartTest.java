/*
 * Covers first launch, login and preferences. The first test walks the three intro pages and waits
 * for the four search titles from the CMS to be stored. It checks that replaceAll with a repeated
 * entry keeps the count at four, then logs in and expects the next launch to skip the intro and
 * reach the main screen after three seconds of looper time. The login test checks the
 * empty-password and refused-password messages before a real login stores the member id. The last
 * test checks that a released PreferenceUtils being collected leaves the next instance working.
 */
package com.drabetro.reporter;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cytero.librarys.utils.PreferenceUtils;
import com.drabetro.reporter.activity.DrabeTroActivity;
import com.drabetro.reporter.activity.DrabeTroLoginActivity;
import com.drabetro.reporter.db.SearchTitleDao;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.model.SearchTitleEntity;
import com.drabetro.reporter_cjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start and J2 log in, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstRunShowsIntroAndSavesTitlesThenStoredAccountGoesToMain() throws Exception {
        Activity splash = startFromLauncher();
        View intro = splash.findViewById(R.id.introduction_layout);
        assertEquals(View.VISIBLE, intro.getVisibility());
        android.support.v4.view.ViewPager pager = splash.findViewById(R.id.viewpage);
        assertEquals(3, pager.getAdapter().getCount());
        // The start button is checked on the last of the three pages, index 2.
        pager.setCurrentItem(2);
        View start = splash.findViewById(R.id.welcomebtn);
        assertEquals(View.VISIBLE, start.getVisibility());

        SearchTitleDao titles = new SearchTitleDao(splash);
        waitFor(() -> titles.queryPage(1, 100).size() == 4); // the stand-in's titles
        // Two copies of the same id-1 entry in one replaceAll still leave four titles, so repeats
        // add no rows.
        SearchTitleEntity first = new SearchTitleEntity(); // the stand-in's first title, kept already
        first.setId("1");
        first.setTitle("again");
        assertTrue(titles.replaceAll(Arrays.asList(first, first)));
        assertEquals(4, titles.queryPage(1, 100).size());
        titles.close();

        start.performClick();
        // Start finishes the splash; follow then opens the activity it started.
        waitFor(splash::isFinishing);
        Activity login = follow(splash);
        assertTrue(login instanceof DrabeTroLoginActivity);
        logIn(login);

        // The next start fades the splash in and goes straight to the main screen.
        Activity again = startFromLauncher();
        assertEquals(View.GONE, again.findViewById(R.id.introduction_layout).getVisibility());
        // Three seconds of main-looper time lets the delayed move on from the splash run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(follow(again) instanceof DrabeTroActivity);
    }

    @Test
    public void loginTellsEmptyFieldsAndRefusalThenOpensMain() throws Exception {
        Activity login = launch(DrabeTroLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_username)).setText("reporter");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        // Waits for any toast other than the empty-password one, meaning the refusal came back;
        // the screen must stay open.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.login_password_empty)));
        assertFalse(login.isFinishing());

        assertTrue(logIn(login) instanceof DrabeTroActivity);
        // The stored account's member id matches the one the CMS holds for reporter.
        assertEquals(cms.account("reporter").memberid, AppUtils.loadAccount(login).getMemberid());
    }

    @Test
    public void storedSettingsStayReadableAfterAReleasedPreferencesObjectIsCollected() {
        // Only a weak reference is kept, so the first instance can be collected after release.
        WeakReference<PreferenceUtils> released =
                new WeakReference<>(PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()));
        released.get().release();
        // Taken before the collection; this is the instance written to once the first one is gone.
        PreferenceUtils preferences = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        // System.gc is repeated inside waitFor until the weak reference clears.
        waitFor(() -> {
            System.gc();
            return released.get() == null;
        });
        // Runs pending finalizers, including any of the collected instance, before the write, so
        // their effects come first.
        System.runFinalization();
        preferences.putString("autosave_info", "不保存");
        assertEquals("不保存", PreferenceUtils.getInstance(RuntimeEnvironment.getApplication())
                .getString("autosave_info", ""));
    }
}
