package com.veltarel.data;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.veltarel.analytics.Analytics;
import com.veltarel.analytics.FacebookAnalytics;
import com.veltarel.analytics.Mixpanel;
import com.veltarel.api.models.Video;
import com.veltarel.data.tasks.AddFileTask;
import com.veltarel.utils.FilesHelper;

import java.io.File;
import java.io.IOException;

/**
 * Downloads videos for offline play: the stream and the preview picture are handed to the system
 * DownloadManager, each video in a folder of its own under the external files dir, and the video
 * is recorded as in progress. DownloadStatusReceiver and FinishDownloadTask finish the job.
 */
public class ContentLoader {

    private static final String VIDEO_FILE = "video";
    private static final String PREVIEW_PICTURE_FILE = "preview";

    private final Context context;

    public ContentLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @return false when the download can't be started
     */
    public boolean download(Video video) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        File root = context.getExternalFilesDir(null);
        if (dm == null || root == null || TextUtils.isEmpty(video.getStream())) {
            return false;
        }
        // The download state goes onto a copy, so the list's own video keeps none of it when the
        // download fails and its stored row is removed.
        video = video.copyRemoteData();
        File folder = new File(root, FilesHelper.generateFileName());
        File file = new File(folder, VIDEO_FILE);
        File previewPicture = new File(folder, PREVIEW_PICTURE_FILE);
        try {
            if (!folder.mkdirs() || !new File(folder, FilesHelper.getNoMediaFile()).createNewFile()) {
                return false;
            }
            video.setDownloadId(dm.enqueue(request(video.getStream(), file, video.getName())));
            if (!TextUtils.isEmpty(video.getImageUrl())) {
                video.setDownloadIdPreviewPicture(dm.enqueue(request(video.getImageUrl(), previewPicture, video.getName())));
                video.setFilePreviewPicture(previewPicture.getAbsolutePath());
                video.setStatusPreviewPicture(Video.STATUS_PROGRESS);
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        video.setFile(file.getAbsolutePath());
        video.setStatus(Video.STATUS_PROGRESS);
        new AddFileTask(video).execute();

        Analytics.track(Mixpanel.class).downloadStart(video.getId());
        FacebookAnalytics facebook = Analytics.track(FacebookAnalytics.class);
        if (facebook != null) {
            facebook.downloadStart(video.getId());
        }
        return true;
    }

    private static DownloadManager.Request request(String url, File destination, String title) {
        return new DownloadManager.Request(Uri.parse(url))
                .setDestinationUri(Uri.fromFile(destination))
                .setTitle(title)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
    }
}
