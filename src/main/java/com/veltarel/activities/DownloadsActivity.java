/*
 * Shows the downloaded videos in a list fed by a database observer, switching between that list
 * and a set of empty-state views. onCreate reads the online-mode flag before the base setup, shows
 * progress, collects the empty views, adds a header and subscribes to the download DAO. Each
 * observer callback creates the adapter if it is missing, pushes the videos, updates the empty
 * state and hides the progress. Item button clicks lead to playback, a favorite toggle or file
 * removal with analytics events.
 */
package com.veltarel.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.Observer;

import com.veltarel.R;
import com.veltarel.adapters.BaseVideoAdapter;
import com.veltarel.adapters.DownloadsAdapter;
import com.veltarel.analytics.Analytics;
import com.veltarel.analytics.FacebookAnalytics;
import com.veltarel.analytics.Mixpanel;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.app.Navigation;
import com.veltarel.data.tasks.RemoveFileTask;

import java.util.ArrayList;
import java.util.List;

public class DownloadsActivity extends BaseVideoActivity implements BaseVideoAdapter.BaseVideoInterface {

    private boolean isOnlineMode;
    private List<View> emptyViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag already holds if getIsOnlineMode is consulted
        // during the base setup; it defaults to true when the extra is absent.
        isOnlineMode = getIntent().getBooleanExtra("ONLINE_MODE", true);
        super.onCreate(savedInstanceState);

        if (!isOnlineMode) {
            //Disable sliding menu for offline mode
            getSlidingMenu().setSlidingEnabled(false);
        }
        // Stays visible until the first observer callback hides it.
        showProgress();

        initializeEmptyViews(R.id.downloads_empty_title,
                R.id.downloads_empty_description,
                R.id.downloads_empty_unchecked_icon,
                R.id.downloads_empty_arrow_icon,
                R.id.downloads_empty_checked_icon,
                R.id.downloads_empty_btn);

        // Inflated with no parent; it is attached only when the base class supplied a list.
        View headerView = getLayoutInflater().inflate(R.layout.activity_downloads_header, null);
        if (videoList != null) {
            videoList.addHeaderView(headerView);
        }

        // The observer is tied to this activity's lifecycle, so callbacks arrive only while the
        // activity is active.
        App.getInstance().getAppDatabase().downloadDao().getObserver().observe(this, downloadEntityObserver);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_downloads;
    }

    @Override
    protected boolean getIsOnlineMode() {
        return isOnlineMode;
    }

    @Override
    public Navigation.ActivityStarter getChildActivityStarter() {
        return this;
    }

    @Override
    public void onButtonClick(int buttonId, Video video) {
        super.onButtonClick(buttonId, video);

        switch (buttonId) {
            //IMAGE BUTTON ID RESPONSIBLE FOR PLAY
            case R.id.item_video_image:
                onPlayButtonClicked(video);
                break;
            //FAVORITE BUTTON CLICK
            case R.id.item_video_favorite:
                showProgress();
                // The current favorite flag decides the direction of the toggle.
                if (video.isFavorite()) {
                    removeVideoFromFavorites(video);
                } else {
                    addVideoToFavorites(video);
                }
                break;
            //DOWNLOAD BUTTON CLICK
            case R.id.item_video_download:
                // Videos in any other status ignore this button.
                if (video.getStatus() == Video.STATUS_DOWNLOADED) {
                    onRemoveClicked(video);
                }
                break;

        }
    }

    private void onRemoveClicked(Video video) {
        if (video != null) {
            // The list is not changed here; it changes only when the observer reports new data.
            final int videoId = video.getId();
            //Execute async task
            new RemoveFileTask(videoId, null).execute();
            //collect statistics
            Analytics.track(Mixpanel.class).downloadDelete(videoId);
            FacebookAnalytics facebookAnalytics = Analytics.track(FacebookAnalytics.class);
            // The Facebook tracker can be absent, so it is checked before use.
            if (facebookAnalytics != null) {
                facebookAnalytics.downloadDelete(videoId);
            }
        }
    }

    /**
     * Ids not found in the layout are skipped, and only the button gets a click handler, which
     * closes the activity.
     */
    private void initializeEmptyViews(int... viewIds) {
        for (int viewId : viewIds) {
            View view = findViewById(viewId);
            if (view != null) {
                emptyViews.add(view);
                if (viewId == R.id.downloads_empty_btn) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * An empty list hides the list and shows every collected empty view; a non-empty list does the
     * reverse.
     */
    private void changeEmptyViewsState(boolean emptyList) {
        if (videoList != null) {
            videoList.setVisibility(emptyList ? View.GONE : View.VISIBLE);
        }
        for (View v : emptyViews) {
            v.setVisibility(emptyList ? View.VISIBLE : View.GONE);
        }
    }
    private void onPlayButtonClicked(Video video) {
        // An active cast session takes precedence; otherwise the local player starts at position
        // 0.
        if (isChromeCastSessionValid()) {
            loadRemoteMedia(video);
        } else {
            Navigation.gotoExoPlayerActivity(DownloadsActivity.this, preparePlaylistForPlay(video), 0L, false);
        }
    }

    private Observer<List<Video>> downloadEntityObserver = new Observer<List<Video>>() {
        @Override
        public void onChanged(List<Video> videos) {
            // The adapter is built on the first callback that has a list. If the service is not a
            // LayoutInflater, the adapter stays null and the next callback tries again.
            if (adapter == null && videoList != null) {
                Object systemService = getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (systemService instanceof LayoutInflater) {
                    adapter = new DownloadsAdapter(DownloadsActivity.this, (LayoutInflater) systemService, DownloadsActivity.this);
                }
                videoList.setAdapter(adapter);
            }

            if (adapter != null) {
                // A null result becomes an empty list, so the adapter never gets null data.
                adapter.setData(null, videos != null ? videos : new ArrayList<Video>());
            }

            // Both null and empty results count as empty.
            changeEmptyViewsState(videos == null || videos.isEmpty());

            hideProgress();
        }
    };
}
