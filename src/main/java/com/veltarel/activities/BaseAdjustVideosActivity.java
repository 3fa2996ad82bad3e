/*
 * Keeps a video list in step with the download state stored in the local database. adjustVideos
 * drops the observation left by the previous call, collects the ids of the new list and observes
 * the download DAO's LiveData for those ids. Each emission merges the stored download fields into
 * copies of the matching videos. It creates the adapter the first time a list view exists, passes
 * the merged list to the adapter and hides the info panel. onDownloadClicked starts a download
 * through the content loader and either logs an analytics event or shows an error toast.
 */
package com.veltarel.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.veltarel.R;
import com.veltarel.adapters.BaseVideoAdapter;
import com.veltarel.api.models.Series;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.data.db.entity.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for activities showing video lists.
 */
public abstract class BaseAdjustVideosActivity extends BaseVideoActivity {

    /**
     * LiveData from the latest adjustVideos call, kept so the next call can detach its observers
     * before a new query replaces it.
     */
    private LiveData<List<Video>> downloadEntitiesLiveData;
    /**
     * Hidden once the adapter receives data; null-checked before each use.
     */
    private View infoRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoRoot = findInfoContainer(R.id.info_root);
    }

    /**
     * Method to set adapter data in Video list.
     *
     * @param videos  - list of videos to show in videos list.
     */
    public void adjustVideos(List<Video> videos, Series series) {
        // Detaching first stops a late emission for the old id set from putting the old list back
        // into the adapter.
        stopObserveDownloads();

        // Set before observing, because the observer reads this field each time it hands data to
        // the adapter.
        this.series = series;
        List<Integer> videoIds = new ArrayList<>();
        // A null list is treated as empty, so the DAO is still observed, with an empty id list.
        if (videos == null) {
            videos = new ArrayList<>();
        }
        for (Video video : videos) {
            videoIds.add(video.getId());
        }
        startObserveDownloads(videoIds, videos);
    }

    private void startObserveDownloads(List<Integer> videoIds, List<Video> videos) {
        // Observed with this activity as lifecycle owner, so emissions arrive only while it is
        // started and stop when it is destroyed.
        downloadEntitiesLiveData = App.getInstance().getAppDatabase().downloadDao().getObserver(videoIds);
        if (downloadEntitiesLiveData != null) {
            downloadEntitiesLiveData.observe(this, new DownloadVideosObserver(videos));
        }
    }

    private void stopObserveDownloads() {
        if (downloadEntitiesLiveData != null) {
            downloadEntitiesLiveData.removeObservers(this);
        }
    }

    /**
     * Bound to one list of videos; every emission rebuilds the displayed list from that list.
     */
    private class DownloadVideosObserver implements Observer<List<Video>> {

        private final List<Video> videos;

        private DownloadVideosObserver(List<Video> videos) {
            this.videos = videos;
        }

        @Override
        public void onChanged(List<Video> downloadedEntities) {
            List<Video> finalVideos = new ArrayList<>();
            // With no stored rows the videos are shown unchanged.
            if (downloadedEntities == null) {
                finalVideos.addAll(videos);
            } else {
                // join properties: a copy of the server's video with the stored download state,
                // so the list's own video keeps none of it
                for (Video video : videos) {
                    // For each video the first stored row with the same id wins. The output keeps
                    // the order and length of videos: for ids [1,2,3] with a stored row only for
                    // 3, it is [1, 2, copy of 3].
                    boolean hasEntity = false;
                    for (Video downloadedVideo : downloadedEntities) {
                        if (video.getId() == downloadedVideo.getId()) {
                            Video joined = video.copyRemoteData();
                            joined.setStatus(downloadedVideo.getStatus());
                            joined.setDownloadId(downloadedVideo.getDownloadId());
                            joined.setDownloadIdPreviewPicture(downloadedVideo.getDownloadIdPreviewPicture());
                            joined.setFile(downloadedVideo.getFile());
                            joined.setFilePreviewPicture(downloadedVideo.getFilePreviewPicture());
                            joined.setStatusPreviewPicture(downloadedVideo.getStatusPreviewPicture());
                            finalVideos.add(joined);
                            hasEntity = true;
                            break;
                        }
                    }
                    if (!hasEntity) {
                        finalVideos.add(video);
                    }
                }
            }

            // The adapter is built lazily on the first emission, with the activity as both context
            // and click callback.
            if (adapter == null && videoList != null) {
                Object service = getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (service instanceof LayoutInflater) {
                    adapter = new BaseVideoAdapter(BaseAdjustVideosActivity.this, (LayoutInflater)service, BaseAdjustVideosActivity.this);
                }
                videoList.setAdapter(adapter);
            }

            // Without an adapter the merged list is dropped and the info panel stays as it is.
            if (adapter != null) {
                adapter.setData(series, finalVideos);
                if (infoRoot != null) {
                    infoRoot.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Checks for a video and for connectivity, then logs the download event only if the content
     * loader reports that the download started.
     */
    protected void onDownloadClicked(Video video) {
        if (video == null) {
            return;
        }
        if (!isInternetAvailable()) {
            onNoInternetAvailable();
            return;
        }
        if (App.getInstance().getContentLoader().download(video)) {
            addAnalyticsEvent(
                    new AnalyticsEvent(
                            getUserInfoToken(),
                            "Content Interaction",
                            series == null ? "" : series.getName(),
                            video.getName() + " - Episode Download"
                    )
            );
        } else {
            showToast(getString(R.string.err_download_start));
        }
    }

}
