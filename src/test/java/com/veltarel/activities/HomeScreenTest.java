/*
 * Robolectric tests that drive MainActivity, and the screens it opens, against a local ApiServer,
 * logging a user in by email before the activity is built. Each test builds the activity and waits
 * on a condition over its views, the server's request log or the user data the server stores. It
 * then asserts what is shown, what the server holds, or which activity was started next. The
 * static helpers do three jobs: unwrap the home list's HomeAdapter from its header wrapper, drain
 * the main looper before reading the next started activity, and parse the watchlist out of the
 * app's request-queue cache.
 */
package com.veltarel.activities;

import static com.veltarel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.veltarel.R;
import com.veltarel.TestSupport;
import com.veltarel.activities.series.SeriesActivity;
import com.veltarel.adapters.HomeAdapter;
import com.veltarel.api.models.HomeGallery;
import com.veltarel.api.models.Series;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.fragments.dialogs.AppUpdateDialog;
import com.veltarel.stubserver.ApiServer;
import com.veltarel.utils.FilesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Ids from the Material library's Snackbar layout, used to find the shown snackbar's retry
     * action and its message text.
     */
    private static final int SNACKBAR_ACTION = com.google.android.material.R.id.snackbar_action;
    private static final int SNACKBAR_TEXT = com.google.android.material.R.id.snackbar_text;

    /**
     * Taken fresh in setUp; tests that stop the server replace it with one started on the same
     * port.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /**
     * Logs the user in first so MainActivity starts with a session; setup() runs create, start and
     * resume before the instance is returned.
     */
    private MainActivity openHome(String email) {
        TestSupport.logIn(server, email);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null until the list has an adapter, which is how tests tell the home data has
     * arrived. The list carries a header view, so getAdapter() gives a HeaderViewListAdapter and
     * the HomeAdapter is unwrapped from it to reach the galleries.
     */
    private static List<HomeGallery> galleries(MainActivity activity) {
        ListView list = activity.findViewById(R.id.main_list_view);
        return list.getAdapter() == null ? null : ((HomeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
    }

    private static List<String> names(HomeGallery gallery) {
        return gallery.getList().stream().map(Series::getName).collect(Collectors.toList());
    }

    /**
     * Idles the main looper first so a start posted by a click handler has run before the next
     * started intent is read.
     */
    private static String startedScreen(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Reads the stored response for the URL straight from the request queue's cache and parses its
     * watchlist array. A JSON error becomes an AssertionError, so callers, including lambdas
     * passed to waitUntil, need no throws clause.
     */
    private static JSONArray cachedWatchlist(String url) {
        try {
            return new JSONObject(new String(App.getInstance().getRequestQueue().getCache().get(url).data)).getJSONArray("watchlist");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Checks the full home screen for the web user: the featured video name, the six gallery
     * titles in order, the watchlist and one gallery's series. It then checks that play, a gallery
     * item and the sliding menu each start the expected activity.
     */
    @Test
    public void homeShowsFeaturedVideoAndGalleriesAndMenuOpensScreens() {
        MainActivity activity = openHome("web@example.com");
        TextView featured = activity.findViewById(R.id.main_video_name);
        // The wait needs both the featured name and the galleries before anything is read, since
        // either may be filled last.
        waitUntil(() -> "Roots".contentEquals(featured.getText()) && galleries(activity) != null);

        List<HomeGallery> galleries = galleries(activity);
        assertEquals(List.of("My Watchlist", "Popular", "Devotionals", "For Kids", "New Shows", "All Shows"),
                galleries.stream().map(HomeGallery::getGalleryName).collect(Collectors.toList()));
        // Index 0 is My Watchlist and index 2 is Devotionals, following the title order asserted
        // just above.
        assertEquals(List.of("Riverlight Chronicles", "Harbor Kitchen"), names(galleries.get(0)));
        assertEquals(List.of("The Quiet Orchard"), names(galleries.get(2)));

        activity.findViewById(R.id.main_video_play).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the featured video as the first entry of its playlist extra, and 201
        // is the id of Roots.
        assertEquals(201, player.<Video>getParcelableArrayListExtra("PLAYLIST_EXTRAS").get(0).getId());

        // The handler is called directly with the first series of Popular (index 1) instead of
        // clicking a row view.
        activity.onItemInGalleryClick(galleries.get(1).getList().get(0));
        assertEquals(SeriesActivity.class.getName(), startedScreen(activity));

        assertEquals("Hello, Wren!", ((TextView) activity.getSlidingMenu().findViewById(R.id.mi_usename)).getText().toString());
        // The menu is opened first so the next assertion shows that picking an item closes it
        // again.
        activity.toggle();
        activity.getSlidingMenu().findViewById(R.id.mi_favorites).performClick();
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        assertEquals(FavoritesActivity.class.getName(), startedScreen(activity));
    }

    @Test
    public void removingFromWatchListReachesServerRowAndCache() throws Exception {
        MainActivity activity = openHome("web@example.com");
        ListView list = activity.findViewById(R.id.main_list_view);
        waitUntil(() -> galleries(activity) != null);
        // Runs the main looper for 100 ms so posted layout work has filled the rows before their
        // child views are read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Row 1 (after the featured header) is the watch list; its items lie in the TwoWayView's inner row.
        ViewGroup items = (ViewGroup) ((ViewGroup) list.getChildAt(1).findViewById(R.id.mTwoWayView)).getChildAt(0);
        items.getChildAt(0).findViewById(R.id.main_watchlist_remove).performClick();

        // The cache entry is keyed by this full URL, built from the settings' base API URL.
        String url = App.getInstance().getSettings().getBaseApiUrl() + "/logged_in_apps";
        // Starting from Riverlight Chronicles and Harbor Kitchen, removing the first leaves only
        // Harbor Kitchen in the data and one entry in the cached array; both must hold before
        // going on.
        waitUntil(() -> names(galleries(activity).get(0)).equals(List.of("Harbor Kitchen")) && cachedWatchlist(url).length() == 1);
        // The server stores series ids, and 3 is the one left, the same id checked in the cache
        // below.
        assertEquals("[3]", server.user("web@example.com").get("watchlist").toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After another looper run the inner row holds a single item view, so the shown views were
        // refreshed and not only the data.
        assertEquals(1, items.getChildCount());
        assertEquals(3, cachedWatchlist(url).getJSONObject(0).getInt("id"));
    }

    @Test
    public void roleUserGetsNotSubscriberDialogAndNoHome() {
        MainActivity activity = openHome("user@example.com");
        // This dialog is a framework android.app.DialogFragment found through getFragmentManager,
        // unlike the support dialogs in the other tests. It is already added once setup returns,
        // so it is read before the wait.
        android.app.DialogFragment dialog = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("NotSubscriberDialog");
        // Waiting for the version request gives the app time to send its startup requests, so the
        // missing GET /logged_in_apps below means the home request was never made.
        waitUntil(() -> server.requestLog().contains("GET /app_version/android"));
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(server.requestLog().contains("GET /logged_in_apps"));

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(CreateSubscriptionActivity.class.getName(), startedScreen(activity));
    }

    @Test
    public void serverDownShowsInfoPanelAndRetryWhichLoadsOnceUp() {
        TestSupport.logIn(server, "web@example.com");
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.gc(); // a collection while the request is out must not lose its retry
        View decor = activity.getWindow().getDecorView();
        // The snackbar's action button appears together with the failure message, so its presence
        // marks that the failure has been handled.
        waitUntil(() -> decor.findViewById(SNACKBAR_ACTION) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_root).getVisibility());
        assertEquals("Could not reach the server.", ((TextView) decor.findViewById(SNACKBAR_TEXT)).getText().toString());

        // The same port keeps the base URL the app already holds pointing at the new server.
        server = ApiServer.start(server.port());
        decor.findViewById(SNACKBAR_ACTION).performClick();
        waitUntil(() -> galleries(activity) != null && galleries(activity).size() == 6);
    }

    @Test
    public void unknownTokenShowsExpiredSessionDialogLeadingToTheLoginFormForAnotherUser() {
        TestSupport.logIn(server, "web@example.com");
        server.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ExpiredSessionDialog") != null);

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ExpiredSessionDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the start posted by the dialog button's handler is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toLogin = shadowOf(activity).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertTrue(login.findViewById(R.id.edit_text_email).isShown());
        App app = App.getInstance();
        // Building LoginActivity from the package's launch intent checks that a fresh app start
        // after the expired session also stays on the login form instead of finishing at once.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertFalse(Robolectric.buildActivity(LoginActivity.class, launch).setup().get().isFinishing());

        ((TextView) login.findViewById(R.id.edit_text_email)).setText("ios@example.com");
        ((TextView) login.findViewById(R.id.edit_text_password)).setText("secret123");
        login.findViewById(R.id.log_in_button).performClick();
        // The login screen finishes only once the answer is in, and the next screen it starts is
        // home.
        waitUntil(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The saved user file now holds the new account's email.
        assertTrue(FilesHelper.read(app, "user_info.json").contains("ios@example.com"));
    }

    @Test
    public void newerServerVersionShowsUpdateDialog() {
        // The latest version is set before the activity is built, so the version check at startup
        // sees it; only the update dialog's presence is required.
        server.setLatestAndroidVersion("5.22.0");
        MainActivity activity = openHome("web@example.com");
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(AppUpdateDialog.TAG) != null);
    }

    @Test
    public void couponShapedErrorShowsItsMessage() {
        TestSupport.logIn(server, "user@example.com");
        CreateSubscriptionActivity activity = Robolectric.buildActivity(CreateSubscriptionActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.edit_text_coupon)).setText("NOPE");
        activity.findViewById(R.id.redeem_btn).performClick();
        waitUntil(() -> "No such coupon: 'NOPE'".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
