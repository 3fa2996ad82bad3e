package com.veltarel.activities;

import static com.veltarel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.TestSupport;
import com.veltarel.adapters.HomeAdapter;
import com.veltarel.api.models.HomeGallery;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.stubserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    private MainActivity openHome(String email) {
        TestSupport.logIn(server, email);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static HomeAdapter adapter(MainActivity activity) {
        return (HomeAdapter) ((android.widget.HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.main_list_view)).getAdapter()).getWrappedAdapter();
    }

    private static List<String> names(HomeGallery gallery) {
        List<String> names = new ArrayList<>();
        gallery.getList().forEach(s -> names.add(s.getName()));
        return names;
    }

    @Test
    public void homeShowsFeaturedVideoAndGalleriesAndTheMenuOpensScreens() {
        MainActivity activity = openHome("web@example.com");
        TextView featured = activity.findViewById(R.id.main_video_name);
        waitUntil(() -> "Roots".contentEquals(featured.getText()) && ((ListView) activity.findViewById(R.id.main_list_view)).getAdapter() instanceof android.widget.HeaderViewListAdapter);

        List<HomeGallery> galleries = adapter(activity).getData();
        List<String> titles = new ArrayList<>();
        galleries.forEach(g -> titles.add(g.getGalleryName()));
        assertEquals(List.of("My Watchlist", "Popular", "Devotionals", "For Kids", "New Shows", "All Shows"), titles);
        assertEquals(List.of("Riverlight Chronicles", "Harbor Kitchen"), names(galleries.get(0)));
        assertEquals(List.of("The Quiet Orchard"), names(galleries.get(2)));

        activity.findViewById(R.id.main_video_play).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        ArrayList<Video> playlist = player.getParcelableArrayListExtra("PLAYLIST_EXTRAS");
        assertEquals(201, playlist.get(0).getId());

        activity.onItemInGalleryClick(galleries.get(1).getList().get(0));
        assertEquals(com.veltarel.activities.series.SeriesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertEquals("Hello, Wren!", ((TextView) activity.getSlidingMenu().findViewById(R.id.mi_usename)).getText().toString());
        activity.toggle();
        activity.getSlidingMenu().findViewById(R.id.mi_favorites).performClick();
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        assertEquals(FavoritesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
