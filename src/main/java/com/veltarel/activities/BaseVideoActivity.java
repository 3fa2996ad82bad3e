/*
 * Shared base for the video list screens. It finds the list view, sets up the toolbar, adds and
 * removes favorites with authorised Volley requests, and hands the adapter's data to the Cast
 * queue. On success the favorite requests update the Video's flag and refresh the adapter.
 * Failures go to CustomVolleyErrorListener with a callback that repeats the same call. The class
 * also logs play taps and builds playlists that start at a chosen video. When a Cast session ends,
 * the screen finishes.
 */
package com.veltarel.activities;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.app.MediaRouteButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.veltarel.R;
import com.veltarel.adapters.BaseVideoAdapter;
import com.veltarel.analytics.Analytics;
import com.veltarel.analytics.FacebookAnalytics;
import com.veltarel.api.models.Series;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.app.Navigation;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.utils.RetryActionCallback;
import com.veltarel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter's callback interface so the adapter can report item button taps to
 * onButtonClick.
 */
public abstract class BaseVideoActivity extends BaseChromeCastActivity
        implements BaseVideoAdapter.BaseVideoInterface {

    public static final int REQUEST_UPDATE_SERIES_CODE = 1002;
    /**
     * Each tag marks its queued requests in the request queue and is also passed to the error
     * listener.
     */
    private static final String tag_json_remove_video_from_favorites_obj = "tag_json_remove_video_from_favorites_obj";
    private static final String tag_json_add_video_to_favorites_obj = "tag_json_add_video_to_favorites_obj";
    private static final String TAG = "BaseVideoActivity";

    //List for videos
    protected BaseVideoAdapter adapter;
    /**
     * Null when the layout has no base_video_list; adapter creation checks for it.
     */
    protected ListView videoList;
    /**
     * May be null; analytics events then use an empty series name.
     */
    protected Series series;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoList = findListView(R.id.base_video_list);
        if (videoList != null) {
            // An empty StateListDrawable draws nothing, which removes the list's pressed
            // highlight.
            videoList.setSelector(new StateListDrawable());
        }
    }

    @Override
    public void setUpToolbar() {
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        final ImageView logoButton = (ImageView) findViewById(R.id.top_bar_logo);
        final ImageButton backButton = (ImageButton) findViewById(R.id.top_bar_back);
        // Every screen here shows the back button, and tapping it finishes the activity.
        backButton.setVisibility(View.VISIBLE);
        ImageView search = (ImageView)findViewById(R.id.top_bar_search);
        MediaRouteButton mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);

        // In offline mode the logo and search are hidden, though their listeners are still
        // attached.
        if (!getIsOnlineMode()){
            logoButton.setVisibility(View.INVISIBLE);
            search.setVisibility(View.INVISIBLE);
        }
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
            }
            if (logoButton != null) {
                logoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseVideoActivity.this.toggle();
                    }
                });
            }
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            // The Cast button is wired only when Play Services are available, the same check that
            // gates the session manager.
            if (mediaRouteButton != null && Utils.checkPlayServices(this, TAG, false)) {
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
            }
            if (search != null) {
                search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigation.gotoSearchActivity(BaseVideoActivity.this);
                    }
                });
            }
        }

        final ImageView toolbarImage = (ImageView) findViewById(R.id.toolbar_image);

        // shrink the toolbar image when it overlaps the back button
        toolbarImage.post(new Runnable() {
            @Override
            public void run() {
                if (backButton != null && toolbarImage.getLeft() - backButton.getRight() < 0) {
                    int width = getResources().getDimensionPixelOffset(R.dimen.toolbar_image_width_small),
                            height = getResources().getDimensionPixelOffset(R.dimen.toolbar_image_height_small);
                    toolbarImage.getLayoutParams().width = width;
                    toolbarImage.getLayoutParams().height = height;
                    toolbarImage.requestLayout();
                }
            }
        });
    }

    /**
     * False - hides logo and search buttons in top bar.
     *
     * @return true if the activity works in online mode
     */
    protected  abstract boolean getIsOnlineMode();

    protected void addVideoToFavorites(final Video video) {
        if (!isInternetAvailable()) {
            onNoInternetAvailable();
            return;
        }
        // The URL template from the subclass gets the video id as its format argument.
        String url = String.format(getAddVideoToFavoritesUrl(), video.getId());
        // The response body is ignored; any success marks the video as a favorite, logs the event
        // and refreshes.
        StringRequest addVideoToFavoritesRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                addAnalyticsEvent(new AnalyticsEvent(
                                getUserInfoToken(),
                                "Content Interaction",
                                series == null ? "" : series.getName(),
                                video.getName() + " - Episode Favorite"
                        )
                );
                video.setIsFavorite(true);
                refreshData();
            }
        }, new CustomVolleyErrorListener(new RetryActionCallback() {
            @Override
            public void retryAction() {
                // A retry repeats the whole call, including the connectivity check.
                addVideoToFavorites(video);
            }
        }, tag_json_add_video_to_favorites_obj)) {
            @Override
            public Map<String, String> getHeaders() {
                // Built per request, so the current user token is read when the request is sent.
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                headers.put("Authorization", "Token token=\"" + getUserInfoToken() + "\"");
                headers.put("Accept", "version=4");

                return headers;
            }
        };
        // Adding request to request queue
        App.getInstance().addToRequestQueue(addVideoToFavoritesRequest, tag_json_add_video_to_favorites_obj);
    }

    protected void removeVideoFromFavorites(final Video video) {
        if (!isInternetAvailable()) {
            onNoInternetAvailable();
            return;
        }
        // Uses DELETE; on success the flag is cleared, with no analytics event.
        String url = String.format(getRemoveVideoFromFavoritesUrl(), video.getId());
        StringRequest removeVideoFromFavoritesRequest = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                video.setIsFavorite(false);
                refreshData();
            }
        }, new CustomVolleyErrorListener(new RetryActionCallback() {
            @Override
            public void retryAction() {
                removeVideoFromFavorites(video);
            }
        }, tag_json_remove_video_from_favorites_obj)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                headers.put("Authorization", "Token token=\"" + getUserInfoToken() + "\"");
                headers.put("Accept", "version=4");

                return headers;
            }
        };
        // Adding request to request queue
        App.getInstance().addToRequestQueue(removeVideoFromFavoritesRequest,
                tag_json_remove_video_from_favorites_obj);
    }

    protected void onNoInternetAvailable() {
        // Hides progress in case the caller showed it before the connectivity check.
        hideProgress();
        showToast(getString(R.string.msg_check_internet_connection));
    }

    public void refreshData() {
        // Redraws rows so changed Video flags show, then hides progress.
        if (adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        hideProgress();
    }

    @Override
    public void onCastSessionEnded() {
        // Ending a Cast session closes this screen.
        finish();
    }

    @Override
    public List<Video> getVideos() {
        // Null without an adapter; this is the list that loadRemoteMedia rotates in place.
        return adapter != null ? adapter.getData() : null;
    }

    @Override
    public void onButtonClick(int id, Video video) {
        switch (id) {
            // Only the image tap is handled; it tracks a play event when Analytics.track returns a
            // Facebook tracker.
            case R.id.item_video_image:
                FacebookAnalytics facebookAnalytics = Analytics.track(FacebookAnalytics.class);
                if(facebookAnalytics != null) {
                    facebookAnalytics.trackPlayEvent(video,series);
                }
                break;
        }
    }

    /**
     * Method to prepare video for play. Function rotates the list to start with the video, the
     * order loadRemoteMedia queues for casting.
     */
    protected List<Video> preparePlaylistForPlay(Video video) {
        List<Video> items = new ArrayList<>();
        if (null == adapter) { // no list, return with a single video
            items.add(video);
            return items;
        }
        // A new list filled from the adapter's data, so removing entries here leaves the adapter's
        // list as it was.
        items.addAll(adapter.getData());
        List<Video> before = new ArrayList<>();
        Iterator<Video> iterator = items.iterator();
        while (iterator.hasNext()) {
            Video it = iterator.next();
            // The entries before the first one with the same id move behind the rest, and the
            // given video goes in front. Example: [A,B,C] with B gives [B,C,A]. A video not in
            // the list is put before all of them.
            iterator.remove();
            // Matches by id, not by identity; the matched entry is removed and the given video
            // takes its place at the front.
            if (it.getId() == video.getId()){
                break;
            }
            before.add(it);
        }
        items.add(0, video);
        // Entries after the match were never visited, so they keep their order between the given
        // video and the moved entries.
        items.addAll(before);
        return items;
    }
}
