/*
 * Robolectric tests of search, the series screen and favorites for the web user, each checking
 * both what the screen shows and what the local ApiServer then holds or logged. The helpers read a
 * TextView's text, build a fresh ListView row view through the adapter, and read the user's stored
 * favorites. search types a query, taps search and waits for the exact result-count text;
 * openSeries opens series 1 and waits for its header and three episode rows. The last test puts a
 * plain HTTP server on the API port so that the app gets an HTML answer.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veltarel.R;
import com.veltarel.TestSupport;
import com.veltarel.activities.series.SeriesActivity;
import com.veltarel.api.models.Video;
import com.veltarel.stubserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchSeriesFavoritesTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.logIn(server, "web@example.com");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A new view is built on each call from the adapter's current data, so calling it again
        // after a change shows the updated row.
        return list.getAdapter().getView(position, null, list);
    }

    private String favorites() {
        return server.user("web@example.com").get("favorites").toString();
    }

    /**
     * The wait matches the count text exactly, so each expected string must be the full message,
     * such as "2 results for \"or\"". The same activity is returned so the call can be used
     * inline.
     */
    private SearchActivity search(SearchActivity search, String query, String expected) {
        ((TextView) search.findViewById(R.id.search_edit_text)).setText(query);
        search.findViewById(R.id.search_btn).performClick();
        TestSupport.waitUntil(() -> text(search.getWindow().getDecorView(), R.id.search_result_count).equals(expected));
        return search;
    }

    @Test
    public void searchFromHomeListsResultsWithTheirCountOrTheNoResultMessage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.top_bar_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = search.findViewById(R.id.search_list_view);
        search.findViewById(R.id.search_btn).performClick(); // empty: no request

        search(search, "or", "2 results for \"or\"");
        assertEquals(2, list.getAdapter().getCount());
        // Only one search request is logged, so the empty search above sent none; the query
        // travels in the URL of a POST.
        assertEquals("[POST /search?query=or]", server.requestLog().stream().filter(r -> r.contains("/search")).toList().toString());
        row(search, R.id.search_list_view, 0).findViewById(R.id.item_video_search_image).performClick();
        // The first result's image opens its series, passing id 2 as SERIES_ID.
        assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("SERIES_ID", 0));

        search(search, "zzz", search.getString(R.string.search_no_result));
        // With no results the list is hidden and the count view shows the no-result text instead.
        assertEquals(View.GONE, list.getVisibility());
        // After an empty result the list gets its results again.
        search(search, "harbor", "1 result for \"harbor\"");
        // One row again for "harbor", so the list was shown and refilled after being hidden.
        assertEquals(1, list.getAdapter().getCount());
        // The typed text reaches the server whole, not cut at a space or an "&".
        search(search, "r kitchen", "1 result for \"r kitchen\"");
        // "harbor&x" finding nothing shows that the "&" was sent as part of the query; cut there,
        // the query "harbor" would have found one result.
        search(search, "harbor&x", search.getString(R.string.search_no_result));
    }

    /**
     * The adapter count is four with the header row, so episode rows start at position 1.
     */
    private SeriesActivity openSeries() {
        Intent intent = new Intent().putExtra("SERIES_ID", 1).putExtra("SERIES_NAME", "Riverlight Chronicles");
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class, intent).setup().get();
        ListView list = series.findViewById(R.id.base_video_list);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4); // header + 3
        return series;
    }

    @Test
    public void aSearchLeftWhileItIsOutCanBeTypedAgainOnComingBack() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        ((TextView) search.findViewById(R.id.search_edit_text)).setText("or");
        TestSupport.leaveBeforeTheAnswer(server, controller, () -> search.findViewById(R.id.search_btn).performClick());
        controller.restart().resume();
        assertTrue(search.findViewById(R.id.search_btn).isEnabled() && search.findViewById(R.id.search_edit_text).isEnabled());
        assertEquals(View.GONE, search.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void seriesListsEpisodesAndTogglesWatchlistAndFavorites() {
        SeriesActivity series = openSeries();
        View row = row(series, R.id.base_video_list, 1);
        assertEquals("Riverlight Chronicles", text(row, R.id.item_video_series_title));
        // The episode title and its running time are joined by " - ", with the time as minutes and
        // seconds.
        assertEquals("The First Lantern - 25:00", text(row, R.id.item_video_title));
        assertEquals(95, ((ProgressBar) row.findViewById(R.id.item_video_progress)).getProgress());

        TextView onWatchlist = series.findViewById(R.id.series_header_is_on_watchlist);
        assertEquals(series.getString(R.string.is_on_watchlist), onWatchlist.getText().toString());
        series.findViewById(R.id.series_header_watchlist).performClick();
        TestSupport.waitUntil(() -> onWatchlist.getText().toString().equals(series.getString(R.string.is_not_on_watchlist)));
        // Removing series 1 leaves only 3 on the server, and the header button then shows the add
        // icon.
        assertEquals("[3]", server.user("web@example.com").get("watchlist").toString());
        assertEquals(R.drawable.ic_watchlist_add_white,
                shadowOf(((ImageView) series.findViewById(R.id.series_header_watchlist)).getDrawable()).getCreatedFromResId());
        onWatchlist.performClick();
        TestSupport.waitUntil(() -> onWatchlist.getText().toString().equals(series.getString(R.string.is_on_watchlist)));
        // Adding it back appends 1 after 3.
        assertEquals("[3,1]", server.user("web@example.com").get("watchlist").toString());

        row(series, R.id.base_video_list, 2).findViewById(R.id.item_video_favorite).performClick();
        // Row 2 is episode 102; favoriting it appends 102 after the 101 and 202 already held.
        TestSupport.waitUntil(() -> favorites().equals("[101,202,102]"));
        // The row is built again through the adapter, so its icon comes from the adapter's data
        // after the server's answer.
        TestSupport.waitUntil(() -> shadowOf(((ImageView) row(series, R.id.base_video_list, 2).findViewById(R.id.item_video_favorite))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_full_white_24dp);
        // row is the view built earlier for position 1, episode 101; clicking it removes 101 and
        // leaves [202,102].
        row.findViewById(R.id.item_video_favorite).performClick();
        TestSupport.waitUntil(() -> favorites().equals("[202,102]"));
    }

    @Test
    public void tappedEpisodeIsPlayedFirstThenTheEpisodesAfterItThenThoseBefore() {
        SeriesActivity series = openSeries();
        row(series, R.id.base_video_list, 2).findViewById(R.id.item_video_image).performClick();
        List<Video> playlist = shadowOf(series).getNextStartedActivity().getParcelableArrayListExtra("PLAYLIST_EXTRAS");
        assertEquals("[102, 103, 101]", playlist.stream().map(Video::getId).toList().toString());
        assertEquals("[101, 102, 103]", series.getVideos().stream().map(Video::getId).toList().toString());
    }

    @Test
    public void partlyWatchedEpisodeOpensThePlayerWhereTheAnswerSays() {
        SeriesActivity series = openSeries();
        for (int choice : new int[]{R.id.text_resume, R.id.text_restart, R.id.text_cancel}) {
            row(series, R.id.base_video_list, 1).findViewById(R.id.item_video_image).performClick();
            Intent ask = shadowOf(series).getNextStartedActivity();
            PlaybackPositionActivity position = Robolectric.buildActivity(PlaybackPositionActivity.class, ask).setup().get();
            position.findViewById(choice).performClick();
            // Robolectric does not pass a result between separately built activities, so the
            // answer is handed to the series screen here.
            shadowOf(series).receiveResult(ask, shadowOf(position).getResultCode(), shadowOf(position).getResultIntent());
            Intent player = shadowOf(series).getNextStartedActivity();
            if (choice == R.id.text_cancel) {
                assertNull(player);
            } else {
                assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
                // -1 is the default for a missing extra, so an absent start position fails here
                // instead of passing as 0.
                assertEquals(choice == R.id.text_resume ? 95L : 0L, player.getLongExtra("EXTRA_START_PLAYBACK_POSITION", -1));
            }
        }
    }

    @Test
    public void favoritesFromTheMenuListWhatTheServerHolds() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.getSlidingMenu().findViewById(R.id.mi_favorites).performClick();
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = favorites.findViewById(R.id.base_video_list);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // In these rows the series-title view holds the video's own name, here an episode title.
        assertEquals("The First Lantern", text(row(favorites, R.id.base_video_list, 0), R.id.item_video_series_title));
        assertEquals("Blossom", text(row(favorites, R.id.base_video_list, 1), R.id.item_video_series_title));
        row(favorites, R.id.base_video_list, 1).findViewById(R.id.item_video_favorite).performClick();
        TestSupport.waitUntil(() -> favorites().equals("[101]"));
    }

    @Test
    public void aSeriesPageThatIsNotJsonShowsTheInfoViewAndIsNotKept() throws Exception {
        int port = server.port();
        server.stop();
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        portal.createContext("/", exchange -> { // a Wi-Fi sign-in page answering in the server's place
            byte[] page = "<html>Sign in to this network</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class, new Intent().putExtra("SERIES_ID", 1)).setup().get();
        TestSupport.waitUntil(() -> series.findViewById(R.id.info_root).getVisibility() == View.VISIBLE);
        // stop(0) closes at once without waiting on open exchanges; a new server and a new login
        // follow because the old server was stopped.
        portal.stop(0);
        server = TestSupport.server();
        TestSupport.logIn(server, "web@example.com");
        openSeries();
    }
}
