package com.drabetro.reporter;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.drabetro.reporter_cjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, in Robolectric, against the CMS stand-in, and prints the
 * screens it passes through. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("CMS stand-in at " + cms.url());
        Activity screen = startFromLauncher();
        System.out.println("launcher opened " + screen.getClass().getSimpleName());
        if (screen.findViewById(R.id.introduction_layout).getVisibility() == View.VISIBLE) {
            System.out.println("first run: intro pages shown; pressing the start button on the last");
            ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewpage)).setCurrentItem(2);
            screen.findViewById(R.id.welcomebtn).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen = follow(screen);
        System.out.println("landed on " + screen.getClass().getSimpleName());
        if (screen.findViewById(R.id.login_button) != null) {
            screen = logIn(screen);
            System.out.println("logged in as reporter/123456, landed on " + screen.getClass().getSimpleName());
        }
    }
}
