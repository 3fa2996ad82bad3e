/*
 * Runs the home screen: a featured video in a list header above a list of galleries, both fetched
 * from the server with the user's token. onStart starts the fetch, and onStop cancels it by its
 * tag. A pull to refresh clears the cached home response and fetches again. The featuredVideo
 * field is shared by the play button, getVideos and the header. The gallery adapter calls back
 * here for series taps and for watchlist removal. Removal sends a DELETE, then drops the series
 * from the in-memory watchlist gallery and runs a cache task.
 */
package com.veltarel.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.veltarel.R;
import com.veltarel.adapters.GalleryAdapter;
import com.veltarel.adapters.HomeAdapter;
import com.veltarel.api.CachedJsonObjectRequest;
import com.veltarel.api.models.HomeGallery;
import com.veltarel.api.models.Series;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.app.Navigation;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.data.tasks.RemoveSeriesFromWatchListCacheTask;
import com.veltarel.fragments.dialogs.NotSubscriberDialog;
import com.veltarel.utils.ParserUtils;
import com.veltarel.utils.RetryActionCallback;
import com.veltarel.utils.UpdateUtils;
import com.veltarel.utils.Utils;
import com.squareup.picasso.Picasso;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseChromeCastActivity implements GalleryAdapter.GalleryInterface, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MainActivity";

    /**
     * Tag for the home GET request. onStop cancels by this tag, and it is passed to the error
     * listener.
     */
    private static final String tag_json_get_logged_in_home_result_obj = "tag_json_get_logged_in_home_result_obj";
    private static final String tag_json_remove_from_watchlist_obj = "tag_json_remove_from_watchlist_obj";

    private ListView homeContent;
    private HomeAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Replaced on every successful home response, and may become null there. It stays null until
     * the first response, so until then the playlist is empty.
     */
    private Video featuredVideo;

    private ImageView headerImage;
    private TextView headerTextName;

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public Navigation.ActivityStarter getChildActivityStarter() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeContent = findListView(R.id.main_list_view);

        // The header is inflated without a parent. It is added with isSelectable false, so the
        // header row does not act as a clickable list item.
        View view = getLayoutInflater().inflate(R.layout.activity_main_header, null);

        if (view != null) {
            headerImage = (ImageView) view.findViewById(R.id.main_video_image);
            headerTextName = (TextView) view.findViewById(R.id.main_video_name);

            if (homeContent != null) {
                homeContent.addHeaderView(view, null, false);
            }
        }

        // The cast has no null check, so the layout must contain main_layout as a
        // SwipeRefreshLayout. Pulling it calls onRefresh.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.main_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);

        // When isRoleUser is true, the dialog shows on every creation and onStart skips the home
        // fetch.
        if (isRoleUser()) {
            NotSubscriberDialog.newInstance().show(getFragmentManager(), "NotSubscriberDialog");
        }

        // savedInstanceState is null only on a fresh creation, so a recreated activity does not
        // check for updates again.
        if (savedInstanceState == null) {
            UpdateUtils.checkAppUpdate(this);
        }


    }

    @Override
    public void onStart() {
        super.onStart();

        // Branch.io
        Branch branch = Branch.getInstance();
        Uri data = this.getIntent().getData();
        // Branch starts a session only when the launching intent carries a data URI. Errors are
        // only logged.
        if (data != null) {
            branch.initSession(new Branch.BranchUniversalReferralInitListener() {
                @Override
                public void onInitFinished(BranchUniversalObject universalObject, LinkProperties linkProperties, BranchError error) {
                    if (error != null) {
                        Log.i("VeltaRel", error.getMessage());
                    }
                }
            }, data, this);
        }

        if (!isRoleUser()) {
            // Runs on every onStart, so returning to this screen reloads the home content. It
            // pairs with the cancel in onStop.
            getLoggedInHomeReq();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the home request is cancelled here. A watchlist DELETE in flight keeps running.
        App.getInstance().getRequestQueue().cancelAll(tag_json_get_logged_in_home_result_obj);
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeRefreshingState(false);
        // Turns the play button back on. onPlayButtonClicked turns it off so repeated taps cannot
        // start the player twice.
        findImageView(R.id.main_video_play).setClickable(true);
    }

    @Override
    public List<Video> getVideos() {
        return collectPlaylist();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_video_play:
                onPlayButtonClicked();

                break;
            default:
                break;
        }
    }

    private void onPlayButtonClicked() {
        findImageView(R.id.main_video_play).setClickable(false);

        // With a valid cast session, the featured video goes to the remote device. Otherwise the
        // local player gets the playlist, starting at position 0L.
        if (isChromeCastSessionValid()) {
            loadRemoteMedia(featuredVideo);
        } else {
            Navigation.gotoExoPlayerActivity(this, collectPlaylist(), 0L, false);
        }
    }

    /**
     * Builds a new list on each call. It holds one item, featuredVideo, or is empty while
     * featuredVideo is null.
     */
    private ArrayList<Video> collectPlaylist() {
        ArrayList<Video> playlist;
        playlist = new ArrayList<>();
        if (featuredVideo != null) {
            playlist.add(featuredVideo);
        }
        return playlist;
    }

    @Override
    public void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView logo = (ImageView) findViewById(R.id.top_bar_logo);
        ImageView imageViewSearch = (ImageView) findViewById(R.id.top_bar_search);
        MediaRouteButton mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            if (logo != null) {
                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.this.toggle();
                    }
                });
            }

            // The cast button is wired only when the Play Services check passes. The check gets
            // this activity's TAG and false as its third argument.
            if (mediaRouteButton != null && Utils.checkPlayServices(this, TAG, false)) {
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
            }

            if (imageViewSearch != null) {
                imageViewSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigation.gotoSearchActivity(MainActivity.this);
                    }
                });
            }
        }
    }

    private void changeRefreshingState(boolean isRefreshingNow) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(isRefreshingNow);
        }
    }

    /**
     * The retry callback calls this method again, so a retry repeats the whole request, including
     * showProgress.
     */
    private void getLoggedInHomeReq() {

        showProgress();

        RetryActionCallback retryActionCallback = new RetryActionCallback() {
            @Override
            public void retryAction() {
                getLoggedInHomeReq();
            }
        };

        CachedJsonObjectRequest jsonObjectReq = new CachedJsonObjectRequest(Request.Method.GET, getLoggedInHomeUrl(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner stops first, so it clears even when parsing finds nothing.
                        changeRefreshingState(false);
                        featuredVideo = ParserUtils.parseFeaturedVideo(response);

                        if (featuredVideo != null) {
                            updateHeaderView(featuredVideo);
                        }
                        List<HomeGallery> galleryList = ParserUtils.parseJsonHomeGalleries(response);

                        Object layoutInflaterServiceObject = getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // If the gallery list is null or empty, the adapter's data stays as it
                        // was, so the list keeps its old content. The adapter is created once, and
                        // later responses only call setData.
                        if (homeContent != null && galleryList != null && !galleryList.isEmpty() && layoutInflaterServiceObject instanceof LayoutInflater) {
                            if (adapter == null) {
                                adapter = new HomeAdapter(MainActivity.this, (LayoutInflater) layoutInflaterServiceObject, MainActivity.this);
                                homeContent.setAdapter(adapter);
                            }
                            adapter.setData(galleryList);
                        }
                    }
                }, new CustomVolleyErrorListener(retryActionCallback, tag_json_get_logged_in_home_result_obj) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                changeRefreshingState(false);
                // The info container shows only when the adapter has no data yet, meaning the
                // first load failed. After a failed refresh, earlier content stays in place.
                if (getHomeGallery() == null) {
                    findInfoContainer(R.id.info_root).setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                // The token is wrapped in double quotes. For example, a token abc gives the value
                // Token token="abc".
                headers.put("Authorization", "Token token=" + '"' + getUserInfoToken() + '"');
                headers.put("Accept", "version=5");

                return headers;
            }

        };

        App.getInstance().addToRequestQueue(jsonObjectReq, tag_json_get_logged_in_home_result_obj);
    }

    /**
     * The connection is checked before showProgress, so with no connection no progress indicator
     * appears.
     */
    private void removeFromWatchlist(final Series series) {

        if (!isInternetAvailable()) {
            onNoInternetAvailable();
            return;
        }

        showProgress();

        RetryActionCallback retryActionCallback = new RetryActionCallback() {
            @Override
            public void retryAction() {
                removeFromWatchlist(series);
            }
        };

        // The series id is put into the URL with String.format, so the URL must contain a
        // specifier that fits the id's type.
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, String.format(getRemoveFromWatchlistUrl(), series.getId()), new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {

                // On success, this finds the gallery whose name matches the watch list title,
                // ignoring case. It removes the first series with the same id, then leaves both
                // loops. If the adapter has no data, nothing happens.
                List<HomeGallery> homeGalleries = getHomeGallery();
                if (homeGalleries != null) {

                    boolean isRemoveFromAdapterSuccessful = false;

                    for (HomeGallery gallery : homeGalleries) {
                        if (gallery.getGalleryName().equalsIgnoreCase(HomeAdapter.GalleryTitle.WATCH_LIST.getTitle())) {

                            // An explicit Iterator lets the series be removed during the loop
                            // without a ConcurrentModificationException.
                            Iterator<Series> i = gallery.getList().iterator();
                            while (i.hasNext()) {
                                Series watchlistSeries = i.next();
                                if (series.getId() == watchlistSeries.getId()) {
                                    i.remove();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    isRemoveFromAdapterSuccessful = true;
                                    break;
                                }
                            }
                            if (isRemoveFromAdapterSuccessful) {
                                break;
                            }
                        }
                    }

                    // Runs whenever adapter data exists, even if no matching series was found in
                    // memory.
                    new RemoveSeriesFromWatchListCacheTask(series, getLoggedInHomeUrl()).execute();
                }
            }
        }, new CustomVolleyErrorListener(retryActionCallback, tag_json_remove_from_watchlist_obj) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                changeRefreshingState(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                headers.put("Authorization", "Token token=" + '"' + getUserInfoToken() + '"');
                headers.put("Accept", "version=5");

                return headers;
            }


        };

        App.getInstance().addToRequestQueue(stringRequest, tag_json_remove_from_watchlist_obj);
    }

    private void updateHeaderView(final Video video) {
        if (headerTextName != null) {
            headerTextName.setText(video.getName());
        }
        if (headerImage != null) {
            // Picasso loads the image in the background and places it into headerImage when it is
            // ready.
            Picasso.get().load(video.getImageUrl()).into(headerImage);
        }
    }

    @Override
    public void onItemInGalleryClick(Series series) {
        // An id of 0 is ignored without feedback. A series with a null episode count or a count of
        // "0" shows a toast. For example, a count of "3" logs an analytics event and opens the
        // series, while "0" shows the message.
        if (series.getId() != 0) {
            if (series.getId() != 0 && series.getEpisodeCount() != null && Integer.parseInt(series.getEpisodeCount()) != 0) {
                addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(), "Content Interaction", series.getName(), series.getName() + " - Series Click"));
                Navigation.gotoSeriesActivity(this, series.getId(), series.getName());
            } else {
                showToast(R.string.search_series_no_video_msg);
            }
        }
    }

    @Override
    public void onButtonClick(int buttonId, Series series) {
        // Only the watchlist remove button is handled. Any other button id is ignored.
        if (buttonId == R.id.main_watchlist_remove) {
            removeFromWatchlist(series);
        }
    }

    @Override
    public void onRefresh() {
        if (!isInternetAvailable()) {
            onNoInternetAvailable();
            return;
        }

        // Removes the Volley cache entry stored under the home URL before fetching again.
        App.getInstance().getRequestQueue().getCache().remove(getLoggedInHomeUrl());
        getLoggedInHomeReq();
    }

    /**
     * Shared by onRefresh and removeFromWatchlist. It stops both the progress indicator and the
     * refresh spinner, then tells the user to check the connection.
     */
    protected void onNoInternetAvailable() {
        hideProgress();
        changeRefreshingState(false);
        showToast(getString(R.string.msg_check_internet_connection));
    }

    /**
     * Returns null until an adapter exists, which happens after the first response with a
     * non-empty gallery list.
     */
    private List<HomeGallery> getHomeGallery() {
        if (adapter != null) {
            return adapter.getData();
        }
        return null;
    }
}
