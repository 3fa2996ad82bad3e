/*
 * Drives the account entry screens end to end against the API server replacement, which gets fresh
 * data before each test. A test launches the manifest's launcher as a device would, types into
 * fields by id and clicks. It then checks the next started activity, toasts and field errors, the
 * user file the app stores, and the server's request log or data. Waits go through
 * TestSupport.waitUntil, which idles the main looper, so answers to the app's requests are handled
 * before the assertions run.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.TestSupport;
import com.veltarel.app.App;
import com.veltarel.stubserver.ApiServer;
import com.veltarel.utils.FilesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, create an account, reset a password. */
@RunWith(RobolectricTestRunner.class)
public class AccountAccessTest {

    /**
     * Replaced in setUp before each test; TestSupport.server also resets its data each time.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** The manifest's launcher, as the device starts it. */
    private static Activity launch() throws Exception {
        App app = App.getInstance();
        // The intent comes from the package manager, so the test starts whichever activity the
        // manifest marks as launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // Takes and removes the most recently started intent from the source screen. It asserts
        // that the intent targets the expected class, then builds that screen from the same intent
        // so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * A missing id makes findViewById return null and the setText call throw.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String nextScreen(Activity activity) {
        // The one-element array lets the lambda hand out the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] started = new Intent[1];
        // Polls until the screen has started another activity, consuming that intent; fails after
        // ten seconds if none appears.
        TestSupport.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0].getComponent().getClassName();
    }

    /**
     * Null when no user file exists, so tests can assert that nothing was saved.
     */
    private static String storedUser() {
        return FilesHelper.isFileExist(App.getInstance(), "user_info.json") ? FilesHelper.read(App.getInstance(), "user_info.json") : null;
    }

    @Test
    public void aGoodLoginReachesHomeAndStoresTheUser() throws Exception {
        Activity login = launch();
        type(login, R.id.edit_text_email, "web@example.com");
        type(login, R.id.edit_text_password, "secret123");
        login.findViewById(R.id.log_in_button).performClick();

        // Home is started only once the login answer has been handled, which is why this waits
        // instead of reading the intent at once.
        assertEquals(MainActivity.class.getName(), nextScreen(login));
        assertTrue(login.isFinishing());
        // The surrounding quotes make the check match the address as a whole JSON string value.
        assertTrue(storedUser().contains("\"web@example.com\""));
        assertTrue(server.requestLog().contains("POST /login"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        Activity login = launch();
        type(login, R.id.edit_text_email, "web@example.com");
        type(login, R.id.edit_text_password, "wrong-password");
        login.findViewById(R.id.log_in_button).performClick();

        // The toast carries the server's own message for a bad password; waiting for it also shows
        // that the failed answer was handled.
        TestSupport.waitUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(storedUser());
        // The log-in button is enabled again after the failure, so the user can retry.
        assertTrue(login.findViewById(R.id.log_in_button).isEnabled());
    }

    @Test
    public void anEmptyEmailOrAShortPasswordSendsNothing() throws Exception {
        Activity login = launch();
        type(login, R.id.edit_text_password, "secret123");
        login.findViewById(R.id.log_in_button).performClick();
        // With the email empty, validation stops the click and sets an error on the email field.
        assertNotNull(((TextView) login.findViewById(R.id.edit_text_email)).getError());
        type(login, R.id.edit_text_email, "web@example.com");
        // Five characters is too short, while the nine of secret123 passes the same check.
        type(login, R.id.edit_text_password, "12345");
        login.findViewById(R.id.log_in_button).performClick();
        assertNotNull(((TextView) login.findViewById(R.id.edit_text_password)).getError());
        // Idling the main looper once gives any request that was started anyway the chance to
        // reach the log before the check below.
        TestSupport.waitUntil(() -> true);

        assertTrue(server.requestLog().stream().noneMatch(r -> r.startsWith("POST /login")));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aStoredUserSkipsTheForm() throws Exception {
        // A user file written before launch makes the launcher forward to Home without showing the
        // form.
        TestSupport.logIn(server, "web@example.com");
        Activity login = launch();

        // No waiting is needed: the forward happens while the launcher is being set up.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creatingAnAccountReachesHomeAndTheCreateSubscriptionScreen() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.txt_create_account).performClick();
        CreateAccountActivity create = open(login, CreateAccountActivity.class).get();
        type(create, R.id.edit_text_first_name, "Ada");
        type(create, R.id.edit_text_last_name, "Lovelace");
        type(create, R.id.edit_text_email, "user@example.com");
        type(create, R.id.edit_text_password, "secret456");
        type(create, R.id.edit_text_reenter_password, "secret456");
        create.findViewById(R.id.start_use_button).performClick();
        TestSupport.waitUntil(() -> "Email has already been taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());

        type(create, R.id.edit_text_email, "ada@example.com");
        create.findViewById(R.id.start_use_button).performClick();
        // Finishing is the sign of success: the screen has started its next screens and closed.
        TestSupport.waitUntil(create::isFinishing);
        // Home first, the create-subscription screen on top of it (the shadow gives the latest first).
        assertFalse(open(create, CreateSubscriptionActivity.class).get().isFinishing());
        // open has already consumed the create-subscription intent, so the one left is Home, which
        // was started earlier.
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        // The server stored the first name sent from the form.
        assertEquals("Ada", server.user("ada@example.com").get("first_name").getAsString());
        assertTrue(storedUser().contains("\"ada@example.com\""));
    }

    @Test
    public void aResetShowsTheSuccessDialogAndAnInvalidEmailIsRefused() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.txt_forgot_pass).performClick();
        ResetPasswordActivity reset = open(login, ResetPasswordActivity.class).get();
        // user@example has no domain suffix, so the email check refuses it before any request is
        // made.
        type(reset, R.id.edit_text_email, "user@example");
        reset.findViewById(R.id.reset_password_button).performClick();
        assertNotNull(((TextView) reset.findViewById(R.id.edit_text_email)).getError());

        // A logged-in user, from the password re-check, may reset only their own password.
        TestSupport.logIn(server, "web@example.com");
        launch();
        AccountPasswordActivity recheck = Robolectric.buildActivity(AccountPasswordActivity.class).setup().get();
        recheck.findViewById(R.id.txt_forgot_pass).performClick();
        ActivityController<ResetPasswordActivity> controller = open(recheck, ResetPasswordActivity.class);
        reset = controller.get();
        // Opened from the re-check, the reset form arrives filled in with the logged-in user's
        // email.
        assertEquals("web@example.com", ((TextView) reset.findViewById(R.id.edit_text_email)).getText().toString());
        type(reset, R.id.edit_text_email, "user@example.com");
        reset.findViewById(R.id.reset_password_button).performClick();
        // Another user's address is refused with a field error even though it is well formed.
        assertNotNull(((TextView) reset.findViewById(R.id.edit_text_email)).getError());

        type(reset, R.id.edit_text_email, "web@example.com");
        // The click, then pause, stop and state saving, all run while the server's lock is held,
        // so the reset answer is handled only after the screen is in the background.
        TestSupport.leaveBeforeTheAnswer(server, controller, () -> controller.get().findViewById(R.id.reset_password_button).performClick());
        // Waits until the success dialog fragment has been added to the stopped screen's platform
        // fragment manager.
        TestSupport.waitUntil(() -> controller.get().getFragmentManager().findFragmentByTag("SuccessResetPasswordDialog") != null);
        // Restarting and resuming the screen shows the dialog, so its positive button can be
        // clicked.
        controller.restart().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(reset));
        // After a reset no user is left stored, even though one was logged in.
        assertNull(storedUser());
        // Exactly one reset reached the server; the two refused attempts sent nothing.
        assertEquals(1, server.data().getAsJsonArray("password_resets").size());
    }
}
