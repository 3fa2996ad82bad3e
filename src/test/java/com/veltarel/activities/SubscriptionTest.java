/*
 * Drives the subscription screens end to end under Robolectric against the local API server. Each
 * test logs a user in and walks from the account screen through the password re-check to the
 * screen that re-check starts. It then changes plan, coupon and card, and checks labels, toasts,
 * dialogs and what the server stored. Most helpers click a view and then poll with
 * TestSupport.waitUntil until the screen shows the background answer. Stripe.tokenSource is a
 * static hook that tests set to produce card tokens.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.stripe.android.Stripe;
import com.stripe.android.model.Token;
import com.veltarel.R;
import com.veltarel.TestSupport;
import com.veltarel.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * Matched exactly against the latest toast after a create or save with no token source set, so
     * any change to the app's wording must be copied here.
     */
    private static final String UNPAID = "The payment service is not available here: no card was charged.";
    /**
     * Assigned before every test and read by subscription() to inspect what a save stored.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        // The hook is static and outlives a test, so it is cleared here; otherwise a token source
        // set in one test would still answer card requests in the next.
        Stripe.tokenSource = null;
    }

    /** My account -> subscriptions -> password re-check; returns the screen it opens. */
    private Intent fromMyAccount(String email) {
        TestSupport.logIn(server, email);
        Activity my = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        my.findViewById(R.id.my_acc_subscriptions).performClick();
        // The password screen is built from the intent the account screen started, so it gets
        // whatever extras that click put in.
        Activity pw = Robolectric.buildActivity(AccountPasswordActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        ((EditText) pw.findViewById(R.id.edit_text_password)).setText("secret123");
        pw.findViewById(R.id.log_in_button).performClick();
        // The log-in click checks the password in the background, and the screen starts its next
        // activity only when that check succeeds. The test waits for it to finish before reading
        // the intent, which would otherwise still be null.
        TestSupport.waitUntil(pw::isFinishing);
        return shadowOf(pw).getNextStartedActivity();
    }

    /**
     * Taps the list item at zero-based index item in the picker that the button opens. The latest
     * dialog from before the click is kept so the wait ends only when a new dialog appears, not on
     * one left over from an earlier pick.
     */
    private static void pick(Activity a, int button, int item) {
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(button).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    /**
     * Joins the current text of each view with single spaces, in the order given and with no
     * leading space. For example, views showing "Monthly" and "$9.99 USD" give "Monthly $9.99
     * USD". Every id must name a TextView, which includes EditText, or the cast fails.
     */
    private static String texts(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() == 0 ? "" : " ").append(((TextView) a.findViewById(id)).getText());
        return s.toString();
    }

    /**
     * Returns once the progress bar is gone, whether or not the coupon was accepted, so callers
     * check a toast or the labels afterwards.
     */
    private static void redeem(Activity a, String coupon) {
        ((EditText) a.findViewById(R.id.edit_text_coupon)).setText(coupon);
        a.findViewById(R.id.redeem_btn).performClick();
        TestSupport.waitUntil(() -> a.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    /**
     * Characters are appended one at a time so that anything watching the field sees each
     * keystroke, as it would from typing. The dashes asserted later come from that handling. Month
     * item 11 shows as "12 - December" in the second test.
     */
    private static void card(Activity a, String number) {
        EditText field = a.findViewById(R.id.edit_text_card_number);
        field.setText("");
        for (char c : number.toCharArray()) field.append(String.valueOf(c));
        ((EditText) a.findViewById(R.id.edit_text_cvv)).setText("123");
        pick(a, R.id.month_btn, 11);
        pick(a, R.id.year_btn, 2);
    }

    /**
     * Turns Unix seconds into milliseconds for Date and formats the result with the default locale
     * and time zone, so the expected label text follows those settings.
     */
    private static String date(long seconds) {
        return new SimpleDateFormat("LLL, dd yyyy").format(new Date(seconds * 1000L));
    }

    /**
     * Reads the user's first stored subscription and joins plan_id, coupon and payment_token with
     * spaces. It throws if the user has none, or if a field is missing or JSON null.
     */
    private String subscription(String email) {
        JsonObject s = server.user(email).getAsJsonArray("subscriptions").get(0).getAsJsonObject();
        return s.get("plan_id").getAsString() + " " + s.get("coupon").getAsString() + " " + s.get("payment_token").getAsString();
    }

    @Test
    public void userCreatesASubscriptionFromMyAccount() {
        ActivityController<CreateSubscriptionActivity> controller =
                Robolectric.buildActivity(CreateSubscriptionActivity.class, fromMyAccount("user@example.com")).setup();
        Activity c = controller.get();
        // An enabled plan button is taken as the sign that the plans have loaded; picking earlier
        // would find no list.
        TestSupport.waitUntil(() -> c.findViewById(R.id.plan_btn).isEnabled());
        pick(c, R.id.plan_btn, 0);
        // Plan item 0 costs $9.99 before any coupon.
        assertEquals("$9.99 USD", texts(c, R.id.subscription_total));
        redeem(c, "NOPE");
        assertEquals("No such coupon: 'NOPE'", ShadowToast.getTextOfLatestToast());
        // A rejected coupon leaves the field editable, so the user can try another.
        assertTrue(c.findViewById(R.id.edit_text_coupon).isEnabled());
        redeem(c, "SAVE25");
        // Recreation destroys and rebuilds the activity as a rotation would, so the checks below
        // read the new instance from the controller. The plan and the redeemed coupon must survive
        // it.
        controller.recreate();
        CreateSubscriptionActivity a = controller.get();
        TestSupport.waitUntil(() -> a.findViewById(R.id.subscription_create_btn).isEnabled());
        // The SAVE25 discount of $2.50 is taken off $9.99, leaving $7.49.
        assertEquals("Monthly $2.50 USD $7.49 USD", texts(a, R.id.edit_text_subscription_plan, R.id.subscription_discount, R.id.subscription_total));
        assertTrue(texts(a, R.id.subscription_addition_info).contains("monthly"));

        // Counts token requests so the test can show that invalid card details never reach the
        // token source.
        AtomicInteger tokens = new AtomicInteger();
        Stripe.tokenSource = card -> new Token("tok_" + tokens.incrementAndGet());
        // A picker closed with Back leaves its button working.
        a.findViewById(R.id.month_btn).performClick();
        TestSupport.waitUntil(() -> a.getFragmentManager().findFragmentByTag("MonthDialog") != null);
        ((DialogFragment) a.getFragmentManager().findFragmentByTag("MonthDialog")).getDialog().onBackPressed();
        TestSupport.waitUntil(() -> true);
        assertTrue(a.findViewById(R.id.month_btn).isEnabled());
        // The stray "x" is dropped and the digits are grouped in fours, but the resulting number
        // still fails validation.
        card(a, "4242x424242424241");
        assertEquals("4242-4242-4242-4241", texts(a, R.id.edit_text_card_number));
        a.findViewById(R.id.subscription_create_btn).performClick();
        assertEquals("Please enter valid card details.", ShadowToast.getTextOfLatestToast());
        // The click is refused with a toast before any token is asked for, so the count stays 0.
        assertEquals(0, tokens.get());

        Stripe.tokenSource = null;
        card(a, "4242424242424242");
        a.findViewById(R.id.subscription_create_btn).performClick();
        TestSupport.waitUntil(() -> UNPAID.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the create button is enabled again, so the user can retry.
        assertTrue(a.findViewById(R.id.subscription_create_btn).isEnabled());

        Stripe.tokenSource = card -> new Token("tok_test");
        // The click runs inside TestSupport.leaveBeforeTheAnswer. After the restart the server
        // must hold plan_monthly, SAVE25 and tok_test, and the result dialog must still be found
        // by its tag.
        TestSupport.leaveBeforeTheAnswer(server, controller, () -> a.findViewById(R.id.subscription_create_btn).performClick());
        TestSupport.waitUntil(() -> a.getFragmentManager().findFragmentByTag("SubscriptionCreateDialog") != null);
        controller.restart().resume();
        assertEquals("plan_monthly SAVE25 tok_test", subscription("user@example.com"));
        DialogFragment done = (DialogFragment) a.getFragmentManager().findFragmentByTag("SubscriptionCreateDialog");
        ((AlertDialog) done.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> true);
        // Confirming the dialog starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.subscription_cancel_btn).performClick();
        // Cancel starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webSubscriberChangesPlanCouponAndCard() {
        ActivityController<SubscriptionActivity> controller =
                Robolectric.buildActivity(SubscriptionActivity.class, fromMyAccount("web@example.com")).setup();
        Activity web = controller.get();
        // An enabled save button marks the loaded subscription.
        TestSupport.waitUntil(() -> web.findViewById(R.id.subscription_save_btn).isEnabled());
        // Both dates come from fixed Unix times. The existing monthly subscription already carries
        // the $2.50 discount and the $7.49 total.
        assertEquals("Monthly active " + date(1719792000) + " " + date(1722470400) + " $2.50 USD $7.49 USD",
                texts(web, R.id.edit_text_subscription_plan, R.id.subscription_status, R.id.subscription_start_date,
                        R.id.subscription_next_invoice_date, R.id.subscription_discount, R.id.subscription_total));
        // Item 1 is the annual plan, and TAKE300 takes $3.00 off it, leaving $96.99.
        pick(web, R.id.plan_btn, 1);
        redeem(web, "TAKE300");
        card(web, "4242424242424242");
        // After recreation the plan, coupon and card month must survive, and the next invoice date
        // stays the one shown before the changes.
        controller.recreate();
        SubscriptionActivity a = controller.get();
        TestSupport.waitUntil(() -> a.findViewById(R.id.subscription_save_btn).isEnabled());
        assertEquals("Annual $3.00 USD $96.99 USD 12 - December " + date(1722470400), texts(a, R.id.edit_text_subscription_plan,
                R.id.subscription_discount, R.id.subscription_total, R.id.edit_text_card_month, R.id.subscription_next_invoice_date));

        ((EditText) a.findViewById(R.id.edit_text_card_number)).setText("4242-4242-4242-4242");
        // The number is set already dashed instead of typed. With no token source the save ends on
        // the same toast as a create, and the progress bar is hidden again.
        a.findViewById(R.id.subscription_save_btn).performClick();
        TestSupport.waitUntil(() -> UNPAID.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());

        Stripe.tokenSource = card -> new Token("tok_test");
        TestSupport.leaveBeforeTheAnswer(server, controller, () -> a.findViewById(R.id.subscription_save_btn).performClick());
        TestSupport.waitUntil(() -> a.getFragmentManager().findFragmentByTag("SubscriptionUpdateDialog") != null);
        controller.restart().resume();
        // The update dialog must still be showing once the screen comes back after the restart.
        assertTrue(((DialogFragment) a.getFragmentManager().findFragmentByTag("SubscriptionUpdateDialog")).getDialog().isShowing());
        assertEquals("plan_annual TAKE300 tok_test", subscription("web@example.com"));
    }

    @Test
    public void iosSubscriberSeesItReadOnly() {
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class, fromMyAccount("ios@example.com")).setup().get();
        // Waits until the save button is no longer shown. The description then holds the
        // subscription_manage_by_ios text.
        TestSupport.waitUntil(() -> !a.findViewById(R.id.subscription_save_btn).isShown());
        assertEquals(a.getString(R.string.subscription_manage_by_ios), texts(a, R.id.subscription_description));
        // This subscription is trialing. The total row is headed "Current plan" and shows a yearly
        // price.
        assertEquals("trialing " + date(1719792000) + " " + date(1720396800) + " Current plan $99.99 USD/year",
                texts(a, R.id.subscription_status, R.id.subscription_start_date, R.id.subscription_next_invoice_date,
                        R.id.field_subscription_total, R.id.subscription_total));
        // isShown is also false when a parent is hidden, so each editing control counts as hidden
        // either way.
        for (int id : new int[]{R.id.plan_btn, R.id.edit_text_coupon, R.id.edit_text_card_number, R.id.frame_discount}) {
            assertFalse(a.findViewById(id).isShown());
        }
    }
}
