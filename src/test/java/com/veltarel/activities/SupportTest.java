/*
 * Checks the three entries of the support screen under Robolectric by clicking each one and
 * inspecting the intent it starts or the dialog it shows. Before each test, setUp logs a user in
 * against the local server and builds a fresh SupportActivity. Robolectric records started intents
 * instead of launching them, and getNextStartedActivity takes them off one at a time.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Support: about, contact, rate this app. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private SupportActivity support;

    @Before
    public void setUp() {
        TestSupport.logIn(TestSupport.server(), "web@example.com");
        support = Robolectric.buildActivity(SupportActivity.class).setup().get();
    }

    @Test
    public void aboutShowsTheVersionAndThisYear() {
        support.findViewById(R.id.support_about).performClick();
        Intent intent = shadowOf(support).getNextStartedActivity();
        AboutThisAppActivity about = Robolectric.buildActivity(AboutThisAppActivity.class, intent).setup().get();

        // Must match the app's version name exactly.
        assertEquals("Version 5.21.1", ((TextView) about.findViewById(R.id.version_txt)).getText().toString());
        // Compared against the current year at run time, so the screen must not carry a fixed
        // year.
        assertTrue(((TextView) about.findViewById(R.id.center_txt)).getText().toString()
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }

    @Test
    public void contactShowsTheNoEmailDialogWithoutAnEmailAppAndSendsTheEmailWithOne() {
        support.findViewById(R.id.support_contact).performClick();
        // No installed app handles mailto yet, so the contact click shows NoEmailAppDialog and
        // starts nothing.
        TestSupport.waitUntil(() -> support.getFragmentManager().findFragmentByTag("NoEmailAppDialog") != null);
        assertTrue(((DialogFragment) support.getFragmentManager().findFragmentByTag("NoEmailAppDialog")).getDialog().isShowing());
        assertNull(shadowOf(support).getNextStartedActivity());

        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(support.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        // Implicit intents sent to startActivity only match filters that list CATEGORY_DEFAULT.
        // Without it the mail activity would not resolve and the dialog would appear again.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(support.getPackageManager()).addIntentFilterForActivity(mail, filter);
        support.findViewById(R.id.support_contact).performClick();

        // The first click started nothing, so the next recorded intent is the one from the second
        // click.
        Intent email = shadowOf(support).getNextStartedActivity();
        assertNotNull(email);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@veltarel.example", email.getDataString());
    }

    @Test
    public void rateOpensTheStorePage() {
        support.findViewById(R.id.support_rate_this_app).performClick();

        Intent store = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link uses http and carries the app's package name as its id.
        assertEquals("http://play.google.com/store/apps/details?id=com.veltarel", store.getDataString());
    }
}
