package com.veltarel.activities;

import android.content.Intent;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltarel.R;
import com.veltarel.activities.series.PlaybackPositionState;
import com.veltarel.adapters.BaseVideoAdapter;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.app.Navigation;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.utils.ParserUtils;
import com.veltarel.utils.RetryActionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's favourite videos, in the same rows as a series, with the same favourite, play and
 * download actions. The list is fetched again each time the screen starts.
 */
public class FavoritesActivity extends BaseAdjustVideosActivity implements BaseVideoAdapter.BaseVideoInterface {

    private static final String tag_json_get_favorites_obj = "tag_json_get_favorites_obj";

    @Override
    protected int getLayout() {
        return R.layout.activity_favorites;
    }

    @Override
    protected boolean getIsOnlineMode() {
        return true;
    }

    @Override
    public Navigation.ActivityStarter getChildActivityStarter() {
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so favourites changed on other screens show when coming back.
        getFavoritesReq();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().cancelPendingRequests(tag_json_get_favorites_obj);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PlaybackPositionActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            @PlaybackPositionState int state = data.getIntExtra(PlaybackPositionActivity.ARG_PLAYBACK_POSITION_STATE, PlaybackPositionState.CANCEL);
            Video selectedVideo = data.getParcelableExtra(PlaybackPositionActivity.ARG_SELECTED_VIDEO);
            // RESUME starts at the saved position, RESTART at 0; CANCEL does nothing.
            switch (state) {
                case PlaybackPositionState.RESUME:
                    Navigation.gotoExoPlayerActivityForSeries(this, preparePlaylistForPlay(selectedVideo),
                            selectedVideo.getPlaybackPosition(), true);
                    break;
                case PlaybackPositionState.RESTART:
                    Navigation.gotoExoPlayerActivityForSeries(this, preparePlaylistForPlay(selectedVideo),
                            0, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * GETs the favourite videos: a JSON array of the video objects a series holds.
     */
    private void getFavoritesReq() {
        showProgress();

        StringRequest req = new StringRequest(Request.Method.GET, getFavoritesUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        adjustVideos(parseFavorites(response), null);
                    }
                }, new CustomVolleyErrorListener(new RetryActionCallback() {
            @Override
            public void retryAction() {
                getFavoritesReq();
            }
        }, tag_json_get_favorites_obj) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // The info view shows only when nothing has loaded yet; a failed refresh keeps
                // the list already shown.
                if (getVideos() == null) {
                    findInfoContainer(R.id.info_root).setVisibility(View.VISIBLE);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cache-Control", "no-cache");
                headers.put("Authorization", "Token token=\"" + getUserInfoToken() + "\"");
                headers.put("Accept", "version=4");
                return headers;
            }
        };

        App.getInstance().addToRequestQueue(req, tag_json_get_favorites_obj);
    }

    /**
     * Videos are parsed as a series' videos are, with the title of this screen as series name.
     * Unreadable input gives an empty list.
     */
    private List<Video> parseFavorites(String response) {
        try {
            JSONObject root = new JSONObject().put("videos", new JSONArray(response));
            return ParserUtils.parseJsonVideo(root, "videos", getString(R.string.menu_favorites));
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    public void onButtonClick(int id, Video video) {
        super.onButtonClick(id, video);
        switch (id) {
            case R.id.item_video_favorite:
                showProgress();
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
                // Only a video not downloaded yet (status 0) starts a download.
                if (video.getStatus() == Video.STATUS_EMPTY) {
                    onDownloadClicked(video);
                }
                break;
            default:
                break;
        }
    }

    private void onPlayButtonClicked(Video video) {
        // With an active Cast session the video plays on the remote device.
        if (isChromeCastSessionValid()) {
            loadRemoteMedia(video);
            return;
        }
        addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(), "Content Interaction",
                video.getSeriesName(), video.getName() + " - Episode Click"));
        long playbackPosition = video.getPlaybackPosition();
        // A partly watched video first asks whether to resume or restart.
        if (playbackPosition > 0 && playbackPosition < video.getLength()) {
            startActivityForResult(PlaybackPositionActivity.newIntent(this, video), PlaybackPositionActivity.REQUEST_CODE);
        } else {
            Navigation.gotoExoPlayerActivityForSeries(this, preparePlaylistForPlay(video), 0, true);
        }
    }
}
