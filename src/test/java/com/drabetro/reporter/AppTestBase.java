package com.drabetro.reporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.cytero.librarys.utils.PreferenceUtils;
import com.drabetro.reporter.activity.DrabeTroActivity;
import com.drabetro.reporter.activity.DrabeTroLoginActivity;
import com.drabetro.reporter_cjy.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cms.CmsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the CMS stand-in and points the app at it; helpers to wait for answers on the main looper.
 */
public abstract class AppTestBase {
    protected CmsServer cms;

    @Before
    public void startCms() {
        cms = CmsServer.start();
        StorageConfig.apiHost = cms.url();
    }

    @After
    public void stopCms() {
        cms.stop();
        // The preferences singleton outlives Robolectric's reset of the stored preferences.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.yield();
        }
    }

    /** The next screen the app started, built and shown as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return launch((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        return controller.get();
    }

    /** Logs in as the stand-in's reporter on the given login screen; the screen it opens. */
    protected <T extends Activity> T logIn(Activity login) throws Exception {
        ((EditText) login.findViewById(R.id.login_username)).setText("reporter");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        return follow(login);
    }

    /** The screen that the main screen's entry opens. */
    protected <T extends Activity> T openFromMain(int entryId) throws Exception {
        Activity main = mainScreen();
        main.findViewById(entryId).performClick();
        return follow(main);
    }

    /** Puts the device on Wi-Fi. */
    protected static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** A file of size bytes in the app's files folder; its path. */
    protected static String file(Context context, String name, int size) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getPath();
    }

    /** Answers the screen that the form started for a result, as that screen would. */
    protected static void answer(Activity form, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /**
     * Attaches through a compose form's buttons the named photos, a clip and a video, each answered
     * as its attachment screen answers.
     */
    protected static void attachPhotosClipAndVideo(Activity form, String... photoNames) throws Exception {
        form.findViewById(R.id.newsbrokeedit_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_option_two).performClick();
        ArrayList<String> photos = new ArrayList<>();
        for (String name : photoNames) {
            photos.add(file(form, name, 2000));
        }
        answer(form, new Intent().putStringArrayListExtra("selectPhotos", photos));

        form.findViewById(R.id.newsbrokeedit_audio).performClick();
        answer(form, new Intent().putExtra("path", file(form, "clip.amr", 3000)).putExtra("time", 3));

        form.findViewById(R.id.newsbrokeedit_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_option_two).performClick();
        answer(form, new Intent().putExtra("path", file(form, "movie.mp4", 5000)).putExtra("duration", 4000L)
                .putExtra("bitmap", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** The main screen, reached through the login screen. */
    protected DrabeTroActivity mainScreen() throws Exception {
        return logIn(launch(DrabeTroLoginActivity.class, null));
    }

    /** The launcher's screen as the manifest names it. */
    protected static Activity startFromLauncher() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
    }
}
