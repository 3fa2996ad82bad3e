/*
 * Shows one series with its videos. onCreate puts a header view above the inherited video list and
 * tracks the series name. Each onStart fetches the series by id with a cached GET, then passes the
 * parsed series and videos to adjustVideos and fills the header through setupViews, which reads
 * the inherited series field. The watchlist toggle sends POST to add or DELETE to remove, and on
 * success updates the local flag, icon and label. A play tap casts when a cast session is valid.
 * Otherwise it opens PlaybackPositionActivity for a partly watched video, whose RESUME or RESTART
 * result starts the player at the saved position or at zero.
 */
package com.veltarel.activities.series;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltarel.R;
import com.veltarel.activities.BaseAdjustVideosActivity;
import com.veltarel.activities.PlaybackPositionActivity;
import com.veltarel.adapters.BaseVideoAdapter;
import com.veltarel.analytics.Analytics;
import com.veltarel.analytics.FacebookAnalytics;
import com.veltarel.api.CachedJsonObjectRequest;
import com.veltarel.api.models.Series;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.app.Navigation;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.utils.ParserUtils;
import com.veltarel.utils.RetryActionCallback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SeriesActivity extends BaseAdjustVideosActivity implements BaseVideoAdapter.BaseVideoInterface {

    /**
     * The series tag is cancelled in onPause; the watchlist tag is only used to queue and for its
     * error listener, so watchlist changes are never cancelled here.
     */
    private static final String tag_json_get_series_obj = "tag_json_get_series_obj";
    private static final String tag_json_change_watch_list_state_obj = "tag_json_change_watch_list_state_obj";

    private static final String DEFAULT_EMPTY_STRING_VALUE = "";

    private View header;
    private ImageView logo;
    private TextView isOnWatchlistView;
    private ImageView watchlist;
    private ImageView background;

    /**
     * Starts as an empty string, so analytics and event labels never receive null.
     */
    private String seriesName = DEFAULT_EMPTY_STRING_VALUE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header is inflated without a parent and added to the list. The logo and watchlist
        // views are looked up inside it, while the background lives in the activity layout.
        header = getLayoutInflater().inflate(R.layout.activity_series_header, null);

        logo = header.findViewById(R.id.series_header_logo);
        watchlist = header.findViewById(R.id.series_header_watchlist);
        isOnWatchlistView = header.findViewById(R.id.series_header_is_on_watchlist);

        background = findViewById(R.id.series_background);

        if (videoList != null) {
            videoList.addHeaderView(header);
        }
        // The local variable shadows the field; a missing extra falls back to the empty default.
        String seriesName = getIntent().getStringExtra("SERIES_NAME");
        this.seriesName = seriesName != null ? seriesName : DEFAULT_EMPTY_STRING_VALUE;
        trackSeriesAnalytics(this.seriesName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the playback-position screen with data is handled;
        // anything else is ignored.
        if (requestCode == PlaybackPositionActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // A missing state extra reads as CANCEL, which reaches the default branch and starts
            // nothing.
            @PlaybackPositionState int state = data.getIntExtra(PlaybackPositionActivity.ARG_PLAYBACK_POSITION_STATE, PlaybackPositionState.CANCEL);
            Video selectedVideo = data.getParcelableExtra(PlaybackPositionActivity.ARG_SELECTED_VIDEO);
            switch (state) {
                case PlaybackPositionState.RESUME:
                    // RESUME and RESTART build the same playlist and differ only in the start
                    // position from getStartPlaybackPosition. For example, a video saved at 120000
                    // starts at 120000 on RESUME and at 0 on RESTART.
                    Navigation.gotoExoPlayerActivityForSeries(this, preparePlaylistForPlay(selectedVideo),
                            getStartPlaybackPosition(selectedVideo, state), true);
                    break;
                case PlaybackPositionState.RESTART:
                    Navigation.gotoExoPlayerActivityForSeries(this, preparePlaylistForPlay(selectedVideo),
                            getStartPlaybackPosition(selectedVideo, state), true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_series;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.title_activity_series;
    }

    @Override
    protected boolean getIsOnlineMode() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fetched in onStart rather than onCreate, so the series is reloaded each time the screen
        // becomes visible again. A missing id reads as 0 and is appended to the URL as is.
        int seriesId = getIntent().getIntExtra("SERIES_ID", 0);
        getSeriesReq(seriesId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the series fetch is cancelled when pausing; onStart will request it again.
        App.getInstance().cancelPendingRequests(tag_json_get_series_obj);
    }

    /**
     * Only RESUME with a non-null video yields the saved position; every other case starts at 0.
     */
    private long getStartPlaybackPosition(Video selectedVideo, @PlaybackPositionState int state) {
        if (state == PlaybackPositionState.RESUME && selectedVideo != null) {
            return selectedVideo.getPlaybackPosition();
        }
        return 0;
    }

    private void setupViews() {
        // With no series loaded, the logo and watchlist controls are hidden rather than left
        // empty.
        if (series != null) {

            if (logo != null) {
                Picasso.get()
                        .load(series.getLogo())
                        .into(logo);
            }

            // Both watchlist views are required. Both click listeners ask for the inverse of the
            // current flag, so that flag must change after a successful request for the next tap
            // to go the other way.
            if (watchlist != null && isOnWatchlistView != null) {
                watchlist.setImageDrawable(AppCompatResources.getDrawable(this,
                        series.isInWatchlist()
                                ? R.drawable.ic_watchlist_completed_white
                                : R.drawable.ic_watchlist_add_white));
                isOnWatchlistView.setText(series.isInWatchlist() ? R.string.is_on_watchlist : R.string.is_not_on_watchlist);
                isOnWatchlistView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changeWatchlistState(!series.isInWatchlist());
                            }
                        });
                watchlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeWatchlistState(!series.isInWatchlist());
                    }
                });
                watchlist.setVisibility(View.VISIBLE);
                isOnWatchlistView.setVisibility(View.VISIBLE);
            }

            if (background != null) {
                // A non-empty background URL clears the colour and loads the image. A null or
                // empty one clears any image and falls back to the series background colour.
                if (!TextUtils.isEmpty(series.getBackground())) {
                    background.setBackground(null);
                    Picasso.get()
                            .load(series.getBackground())
                            .into(background);
                } else {
                    background.setImageDrawable(null);
                    background.setBackgroundResource(R.color.series_background);
                }
            }
        } else {
            if (logo != null) {
                logo.setVisibility(View.GONE);
            }
            if (watchlist != null && isOnWatchlistView != null) {
                watchlist.setVisibility(View.GONE);
                isOnWatchlistView.setVisibility(View.GONE);
            }
        }
    }

    private void getSeriesReq(final int seriesId) {
        showProgress();

        CachedJsonObjectRequest req =
                new CachedJsonObjectRequest(Request.Method.GET, getSeriesUrl() + seriesId, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Series series = ParserUtils.parseJsonSingleSeries(response);
                                // Videos are read from the "videos" key of the same response and
                                // labelled with the parsed series name.
                                List<Video> videos = ParserUtils.parseJsonVideo(response, "videos", series.getName());
                                // The parsed series and videos are handed to adjustVideos before
                                // setupViews, which then reads the inherited series field to fill
                                // the header.
                                adjustVideos(videos, series);
                                setupViews();
                            }
                        }, new CustomVolleyErrorListener(new RetryActionCallback() {
                    @Override
                    public void retryAction() {
                        getSeriesReq(seriesId);
                    }
                }, tag_json_get_series_obj) {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // The info container is shown only when no videos are loaded yet, so a
                        // failed refresh leaves an existing list visible.
                        if (getVideos() == null) {
                            findInfoContainer(R.id.info_root).setVisibility(View.VISIBLE);
                        }
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        // The headers match the search request apart from the Accept value sent to
                        // this endpoint.
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Cache-Control", "no-cache");
                        headers.put("Authorization", "Token token=\"" + getUserInfoToken() + "\"");
                        headers.put("Accept", "version=4");
                        return headers;
                    }
                };

        App.getInstance().addToRequestQueue(req, tag_json_get_series_obj);
    }

    private void trackSeriesAnalytics(String seriesName) {
        // The name is tracked only when the tracker is available.
        FacebookAnalytics facebookAnalytics = Analytics.track(FacebookAnalytics.class);
        if (facebookAnalytics != null) {
            facebookAnalytics.trackSeriesName(seriesName);
        }
    }

    private void changeWatchlistState(final boolean isAdding) {
        // The internet check runs first, so no progress, analytics or request happens offline.
        if (!isInternetAvailable()) {
            onNoInternetAvailable();
            return;
        }

        // Without a loaded series there is nothing to change, and the tap does nothing.
        if (series != null) {
            // The direction of the change picks the HTTP method: POST adds the series and DELETE
            // removes it.
            final int method = isAdding ? Request.Method.POST : Request.Method.DELETE;

            // Only additions are logged as an analytics event.
            if (isAdding) {
                addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(), "Content Interaction",
                        series.getName(), "Watch List"));
            }

            // Both URL templates are formatted with the series id, so each must hold a format
            // specifier for it.
            String api = String.format(isAdding ? getAddToWatchlistUrl() : getRemoveFromWatchlistUrl(), series.getId());
            showProgress();

            StringRequest request = new StringRequest(method, api, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The local flag is updated only after the server accepts the change, and only
                    // when the header views exist. The icon follows isAdding and the label follows
                    // the updated flag.
                    if (watchlist != null && isOnWatchlistView != null) {
                        series.setInWatchlist(isAdding);
                        watchlist.setImageDrawable(
                                AppCompatResources.getDrawable(
                                        getBaseContext(),
                                        isAdding
                                                ? R.drawable.ic_watchlist_completed_white
                                                : R.drawable.ic_watchlist_add_white));
                        isOnWatchlistView.setText(series.isInWatchlist() ? R.string.is_on_watchlist : R.string.is_not_on_watchlist);
                    }
                }
            }, new CustomVolleyErrorListener(new RetryActionCallback() {
                @Override
                public void retryAction() {
                    // Retry repeats the same direction rather than toggling again, so a failed add
                    // is retried as an add.
                    changeWatchlistState(isAdding);
                }
            }, tag_json_change_watch_list_state_obj)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cache-Control", "no-cache");
                    headers.put("Authorization", "Token token=\"" + getUserInfoToken() + "\"");
                    headers.put("Accept", "version=5");
                    return headers;
                }
            };

            App.getInstance().addToRequestQueue(request, tag_json_change_watch_list_state_obj);
        }
    }

    @Override
    public void onButtonClick(int id, Video video) {
        // The base handling runs first, then the ids handled here.
        super.onButtonClick(id, video);
        switch (id) {
            case R.id.item_video_favorite:
                showProgress();
                // The favourite action follows the video's current flag, and progress is shown
                // before either call.
                if (video.isFavorite()) {
                    removeVideoFromFavorites(video);
                } else {
                    addVideoToFavorites(video);
                }
                break;
            case R.id.item_video_image:
                onPlayButtonClicked(video);
                break;
            case R.id.item_video_download:
                // A download starts only for a video whose status is STATUS_EMPTY; any other
                // status ignores the tap.
                if (video.getStatus() == Video.STATUS_EMPTY) {
                    onDownloadClicked(video);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Navigation.ActivityStarter getChildActivityStarter() {
        // Returns itself as the starter used for child screens.
        return this;
    }

    private void onPlayButtonClicked(Video video) {
        // With a valid cast session the video is sent to the remote player, skipping the episode
        // analytics and the resume prompt.
        if (isChromeCastSessionValid()) {
            loadRemoteMedia(video);
        } else {
            addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(), "Content Interaction",
                    seriesName, video.getName() + " - Episode Click"));
            if (needToShowPlaybackPositionScreen(video)) {
                showPlaybackPositionScreen(video);
            } else {
                Navigation.gotoExoPlayerActivityForSeries(this, preparePlaylistForPlay(video),
                        0, true);
            }
        }
    }

    /**
     * Prompts only for a partly watched video. For example, length 3000 and position 1200 gives
     * true; position 0, or a position of 3000 or more, gives false and playback starts from 0.
     */
    private boolean needToShowPlaybackPositionScreen(Video video) {
        long duration = video.getLength();
        long playbackPosition = video.getPlaybackPosition();
        return playbackPosition > 0 && playbackPosition < duration;
    }

    private void showPlaybackPositionScreen(Video video) {
        // The user's choice comes back through onActivityResult under the same request code.
        startActivityForResult(PlaybackPositionActivity.newIntent(this, video),
                PlaybackPositionActivity.REQUEST_CODE);
    }
}
