/*
 * Tests the logged-in account screens against the API server replacement, with a user file written
 * in setUp. Screens are reached as a user reaches them: the side menu of a downloads screen opens
 * My account, its account entry opens the password re-check, and the right password opens the
 * account form. Each step builds the next activity from the intent the previous one started.
 * Several tests stop a screen before the server's answer is handled and restart it afterwards, to
 * check that dialogs added in the meantime are shown on return.
 */
package com.veltarel.activities;

import static com.veltarel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ApiServer server;
    private App app;

    @Before
    public void setUp() {
        // Fresh server data first; only then can logIn store a login response built from it.
        server = TestSupport.server();
        TestSupport.logIn(server, "web@example.com");
        // The cast requires the test application to be the app's own App class.
        app = (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void forARoleUserTheSubscriptionEntryOpensCreateSubscriptionAfterTheRecheck() {
        TestSupport.logIn(server, "user@example.com");
        MyAccountActivity myAccount = openMyAccount();
        TextView subscriptions = myAccount.findViewById(R.id.my_acc_subscriptions);
        // For this user the entry is labelled with the create-subscription title, not as a
        // subscriptions list.
        assertEquals(app.getString(R.string.title_activity_create_subscription), subscriptions.getText().toString());
        subscriptions.performClick();
        // Built from the intent My account started, so the re-check gets the extras that the entry
        // click set.
        AccountPasswordActivity recheck = Robolectric.buildActivity(AccountPasswordActivity.class,
                shadowOf(myAccount).getNextStartedActivity()).setup().get();
        submit(recheck, "secret123");
        waitUntil(recheck::isFinishing);
        // After the right password, this entry's re-check forwards to create subscription instead
        // of the account form.
        assertEquals(CreateSubscriptionActivity.class.getName(), shadowOf(recheck).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordRecheckOpensTheAccountScreenOrShowsTheServersMessageOnce() {
        AccountPasswordActivity recheck = openRecheck();
        // The re-check shows the stored user's email as the username.
        assertEquals("web@example.com", ((TextView) recheck.findViewById(R.id.txt_username)).getText().toString());
        submit(recheck, "wrong-password");
        waitUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        // Only the re-check screen handles its error, not the screens behind it.
        assertEquals(1, ShadowToast.shownToastCount());
        submit(recheck, "secret123");
        waitUntil(recheck::isFinishing);
        // Read only after the screen finishes, which happens after a successful answer.
        Intent next = shadowOf(recheck).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        // The password typed in the re-check is handed on to the account form as an intent extra.
        assertEquals("secret123", next.getStringExtra("ACCOUNT_USER_PASSWORD"));
    }

    @Test
    public void changingOnlyTheLastNameSendsOnlyThatField() {
        ActivityController<AccountActivity> controller = openAccount();
        // The form is filled from the server's data as it was before the changes made below.
        AccountActivity account = controller.get();
        // Changed on the server after the form was filled: sending them would overwrite these.
        server.user("web@example.com").addProperty("first_name", "Changed");
        server.user("web@example.com").addProperty("password", "changed1");
        ((EditText) account.findViewById(R.id.edit_text_last_name)).setText("Rivers");
        // The update is sent while the server's lock is held, and the screen is stopped before its
        // answer is handled.
        TestSupport.leaveBeforeTheAnswer(server, controller, () -> account.findViewById(R.id.update_btn).performClick());
        // The confirmation dialog fragment is added to the stopped screen's platform fragment
        // manager.
        waitUntil(() -> account.getFragmentManager().findFragmentByTag("AccountUpdateDialog") != null);
        // Restarting and resuming brings the screen back, so the dialog is showing.
        controller.restart().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Only last_name was sent: first_name and password keep the server-side changes instead of
        // the form's older values.
        assertEquals("Rivers", server.user("web@example.com").get("last_name").getAsString());
        assertEquals("Changed", server.user("web@example.com").get("first_name").getAsString());
        assertEquals("changed1", server.user("web@example.com").get("password").getAsString());
        // The stored user file is rewritten with the new last name, written as compact JSON.
        assertTrue(FilesHelper.read(app, "user_info.json").contains("\"last_name\":\"Rivers\""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's click handler, which starts Home.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mismatchedPasswordsAreRefused() {
        AccountActivity account = openAccount().get();
        ((EditText) account.findViewById(R.id.edit_text_password)).setText("newpass1");
        ((EditText) account.findViewById(R.id.edit_text_reenter_password)).setText("newpass2");
        account.findViewById(R.id.update_btn).performClick();
        // The expected text is read from the app's own string resource, so the check follows its
        // wording.
        assertEquals(app.getString(R.string.err_passwords_do_not_math),
                ((EditText) account.findViewById(R.id.edit_text_reenter_password)).getError().toString());
        // The mismatch is caught on the device; no update request is logged.
        assertFalse(server.requestLog().stream().anyMatch(r -> r.startsWith("PUT")));
    }

    @Test
    public void anEditLeftWithCancelIsNotSentFromTheNextAccountScreen() {
        AccountActivity account = openAccount().get();
        ((EditText) account.findViewById(R.id.edit_text_last_name)).setText("Rivers");
        // Cancel drops the unsaved edit, so a later account screen starts from the server's
        // values.
        account.findViewById(R.id.cancel_btn).performClick();

        AccountActivity again = openAccount().get();
        // With nothing changed, update only shows the no-change toast.
        again.findViewById(R.id.update_btn).performClick();
        assertEquals(app.getString(R.string.txt_account_you_didnot_change), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requestLog().stream().anyMatch(r -> r.startsWith("PUT")));
    }

    @Test
    public void logOutEndsTheServerSessionDeletesTheStoredUserAndOpensLogin() {
        // Extracts the auth_token value from the stored JSON; (?s) lets .* span newlines, and if
        // nothing matches, replaceAll returns the whole text unchanged.
        String token = FilesHelper.read(app, "user_info.json").replaceAll("(?s).*\"auth_token\":\"([^\"]+)\".*", "$1");
        MyAccountActivity myAccount = openMyAccount();
        myAccount.findViewById(R.id.my_acc_log_out).performClick();
        // The log-out asks for confirmation in a dialog first.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The user file is deleted at the end of log-out, so waiting for that orders the checks
        // below after it.
        waitUntil(() -> !FilesHelper.isFileExist(app, "user_info.json"));

        // The server no longer accepts the old token, so the session was ended on the server and
        // not only on the device.
        assertFalse(server.isTokenValid(token));
        Intent login = shadowOf(myAccount).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Exactly these two flags: login starts a new task and the old screens are cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void anExpiredSessionAnsweredWhileAwayIsShownOnComingBack() {
        // The controller is kept so that My account can be stopped and restarted.
        ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        controller.get().findViewById(R.id.my_acc_log_out).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        server.reset(); // the session has expired
        // The log-out request is answered only after the screen has stopped.
        TestSupport.leaveBeforeTheAnswer(server, controller,
                () -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // This dialog lives on the support fragment manager, unlike the confirmation dialogs
        // above.
        waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("ExpiredSessionDialog") != null);
        controller.restart().resume();
        // The dialog added while the screen was stopped is showing once the screen is back.
        assertTrue(((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("ExpiredSessionDialog")).getDialog().isShowing());
    }

    /** My account, opened from the side menu of a screen that has one. */
    private MyAccountActivity openMyAccount() {
        // Downloads is used only because it has a side menu; it opens here without extras.
        DownloadsActivity screen = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        // The menu's account entry records an intent for My account, which the next line builds.
        screen.getSlidingMenu().findViewById(R.id.mi_account).performClick();
        return Robolectric.buildActivity(MyAccountActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private AccountPasswordActivity openRecheck() {
        MyAccountActivity myAccount = openMyAccount();
        // The account entry goes through the password re-check before the form.
        myAccount.findViewById(R.id.my_acc_account).performClick();
        return Robolectric.buildActivity(AccountPasswordActivity.class, shadowOf(myAccount).getNextStartedActivity()).setup().get();
    }

    private ActivityController<AccountActivity> openAccount() {
        AccountPasswordActivity recheck = openRecheck();
        // secret123 is the password that the other tests accept for the stored user.
        submit(recheck, "secret123");
        // The re-check starts the form only after a successful answer, so this waits for it to
        // finish first.
        waitUntil(recheck::isFinishing);
        return Robolectric.buildActivity(AccountActivity.class, shadowOf(recheck).getNextStartedActivity()).setup();
    }

    private static void submit(AccountPasswordActivity recheck, String password) {
        ((EditText) recheck.findViewById(R.id.edit_text_password)).setText(password);
        recheck.findViewById(R.id.log_in_button).performClick();
    }
}
