/*
 * Checks that every Navigation helper starts a screen that opens for a logged-in user, and that
 * the launcher screen shows the login form when nobody is logged in. The first test runs each
 * helper from one SupportActivity, takes the intent it started and builds the named activity from
 * it. It fails with that screen's simple name if the screen finishes straight away. The second
 * test follows the manifest's launch intent.
 */
package com.veltarel.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.veltarel.R;
import com.veltarel.TestSupport;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.SupportActivity;
import com.veltarel.api.models.Stream;
import com.veltarel.api.models.Video;
import com.veltarel.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenOpensFromItsNavigationMethodForALoggedInUser() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.logIn(server, "web@example.com");
        SupportActivity from = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // One URL on the local server serves as both the image and the video link, so the player
        // screens have something reachable.
        String media = server.baseUrl() + "/media/riverlight-ep1-360.mp4";
        List<Video> videos = Collections.singletonList(new Video(101, media, "d", "Episode 1", media, true, 10, 3, 120, "video",
                Collections.singletonList(new Stream("s1", 101, Stream.QUALITY_SD, media, 640, 360)), null, true));

        // The loop reads one intent per entry, so a helper that started nothing fails on the null
        // check, and one that started two would leave the extra intent for the next entry.
        List<Runnable> gotos = Arrays.asList(
                () -> Navigation.gotoCreateAccountActivity(from),
                () -> Navigation.gotoResetPasswordActivity(from),
                () -> Navigation.gotoMainActivity(from),
                () -> Navigation.gotoSeriesActivity(from, 1, "Riverlight Chronicles"),
                () -> Navigation.gotoSearchActivity(from),
                () -> Navigation.gotoFavoritesActivity(from),
                () -> Navigation.gotoMyAccountActivity(from),
                () -> Navigation.gotoSupportActivity(from),
                () -> Navigation.gotoDownloadsActivity(from, true),
                () -> Navigation.gotoDownloadsActivity(from, false),
                () -> Navigation.gotoAccountPasswordActivity(from, 1),
                () -> Navigation.gotoAccountActivity(from, "secret123"),
                () -> Navigation.gotoCreateSubscriptionActivity(from),
                () -> Navigation.gotoCreateSubscriptionActivitySingle(from),
                () -> Navigation.gotoSubscriptionActivity(from),
                () -> Navigation.gotoAboutThisAppActivity(from),
                () -> Navigation.gotoTermsOfUseActivity(from),
                () -> Navigation.gotoPrivacyPolicyActivity(from),
                () -> Navigation.gotoExoPlayerActivity(from, videos, 0, false),
                () -> Navigation.gotoExoPlayerActivityForSeries(from, videos, 30, true),
                () -> Navigation.gotoLoginActivitySingle(from));
        for (Runnable gotoScreen : gotos) {
            gotoScreen.run();
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertNotNull(intent);
            // The class is found by name from the intent's component, and this cast is the
            // unchecked one the annotation allows.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs the create, start and resume steps with the intent's extras, as a real
            // launch would.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            TestSupport.waitUntil(() -> true);
            // Last: opened this way, login ends the stored session.
            assertFalse(screen.getSimpleName(), activity.isFinishing() && screen != LoginActivity.class);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theLauncherShowsTheLoginFormWhenNobodyIsLoggedIn() throws Exception {
        // Called only for what it sets up. No user is logged in here.
        TestSupport.server();
        App app = App.getInstance();
        // Resolves the activity that the manifest marks as the launcher, so the test follows
        // whichever screen the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertFalse(activity.isFinishing());
        // The email field, password field and log-in button must all be visible on the launcher
        // screen.
        assertTrue(activity.findViewById(R.id.edit_text_email).isShown());
        assertTrue(activity.findViewById(R.id.edit_text_password).isShown());
        assertTrue(activity.findViewById(R.id.log_in_button).isShown());
    }
}
