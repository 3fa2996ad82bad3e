/*
 * Checks the app's analytics path and its view of the network. Screen events from Home's side menu
 * go into the analytics_events table. When online they are sent to the server as one batch
 * carrying the user's token and then removed; when offline they stay stored. A connectivity
 * broadcast flips a static flag, and a deep link reaches the trackers. Network state is set
 * through Robolectric's connectivity shadow, and the table is counted off the main thread.
 */
package com.veltarel.activities;

import static com.veltarel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.veltarel.R;
import com.veltarel.TestSupport;
import com.veltarel.app.App;
import com.veltarel.stubserver.ApiServer;

import io.branch.referral.Branch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndNetworkTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.logIn(server, "web@example.com");
    }

    private MainActivity openHomeWithAnalytics() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicks start only after Home reports the analytics service as bound.
        waitUntil(() -> activity.analyticsServiceBound);
        return activity;
    }

    /** Two screen events: the side menu's entries each log a "Nav Click". */
    private static void clickTwoMenuEntries(MainActivity activity) {
        // Favorites is clicked first, so it is the first event the server receives.
        activity.getSlidingMenu().findViewById(R.id.mi_favorites).performClick();
        activity.getSlidingMenu().findViewById(R.id.mi_search).performClick();
    }

    private static int storedEvents() {
        try {
            // A new single thread runs the count, and get() blocks until it returns.
            return Executors.newSingleThreadExecutor().submit(() -> {
                try (Cursor c = App.getInstance().getAppDatabase().query("SELECT COUNT(*) FROM analytics_events", null)) {
                    // COUNT(*) always yields exactly one row, so the result of moveToFirst need
                    // not be checked.
                    c.moveToFirst();
                    return c.getInt(0);
                }
            }).get();
        } catch (Exception e) {
            // Any failure, including an interrupted wait, becomes a test failure.
            throw new AssertionError(e);
        }
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online is a connected Wi-Fi network; offline is the same network in the disconnected
        // state, not an absent one.
        shadowOf(cm).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void twoScreenEventsReachTheServerAsOneBatchWithTheTokenAndLeaveTheDatabase() {
        MainActivity activity = openHomeWithAnalytics();
        clickTwoMenuEntries(activity);

        // Both must hold: the server has the two events and the local table is empty again.
        waitUntil(() -> server.analyticsEvents().size() == 2 && storedEvents() == 0);
        // Exactly one POST carried both events.
        assertEquals(1, server.requestLog().stream().filter(r -> r.equals("POST /analytics/log_events")).count());
        assertEquals("Favorites", server.analyticsEvents().get(0).get("action").getAsString());
        // The second event carries the same token as the stored user, as the first does.
        assertEquals(BaseActivity.getUserInfoToken(), server.analyticsEvents().get(1).get("auth_token").getAsString());
    }

    @Test
    public void offlineNothingIsSentAndTheEventsStay() throws Exception {
        MainActivity activity = openHomeWithAnalytics();
        setOnline(false);
        clickTwoMenuEntries(activity);

        // Offline, the two events are still written to the table.
        waitUntil(() -> storedEvents() == 2);
        // Ten rounds of idling with 50 ms sleeps give about half a second for any upload to
        // happen.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(server.analyticsEvents().isEmpty());
        assertEquals(2, storedEvents());
    }

    @Test
    public void aConnectivityBroadcastFlipsTheInternetFlag() throws Exception {
        openHomeWithAnalytics();
        // A private static field of BaseActivity is read by reflection; null is the receiver for a
        // static field.
        Field flag = BaseActivity.class.getDeclaredField("mInternetAvailable");
        flag.setAccessible(true);
        assertTrue(flag.getBoolean(null));

        setOnline(false);
        // The broadcast, not the shadow change alone, updates the flag; idling delivers it.
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(flag.getBoolean(null));

        setOnline(true);
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flag.getBoolean(null));
    }

    @Test
    public void aLinkStartsTheBranchSessionAndTheTrackersGetTheScreenAndUser() {
        // Both recording lists are cleared, so only this launch's entries are checked.
        Branch.RECORDED_SESSIONS.clear();
        AppEventsLogger.RECORDED_EVENTS.clear();
        Uri link = Uri.parse("veltarel://series/1");
        // The link is the data of a VIEW intent delivered straight to Home.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();

        assertEquals(link, Branch.RECORDED_SESSIONS.get(0));
        assertTrue(AppEventsLogger.RECORDED_EVENTS.stream().anyMatch(e -> e.name.equals("PageViewed")
                && "MainActivity".equals(e.params.getString("pageName"))));
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(App.getInstance(), App.getInstance().getString(R.string.mixpanel_token));
        // The tracker instance for the app's token holds user_id as the string "2" for the
        // logged-in user.
        assertEquals("2", mixpanel.getSuperProperties().optString("user_id"));
    }
}
