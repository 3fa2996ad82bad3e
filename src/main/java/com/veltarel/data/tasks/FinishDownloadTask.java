/*
 * Completes finished downloads, one download id at a time. Each id's video row is looked up. An id
 * that belongs to the preview picture only gets that picture's status set to downloaded. For a
 * video file, the file is renamed inside its folder to a name from FilesHelper, the row gets
 * status downloaded and the final path, the completion goes to analytics, and the DownloadManager
 * record for the download is removed.
 */
package com.veltarel.data.tasks;

import android.app.DownloadManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.veltarel.analytics.Analytics;
import com.veltarel.analytics.FacebookAnalytics;
import com.veltarel.analytics.Mixpanel;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.utils.FilesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FinishDownloadTask extends AsyncTask<Void, Void, Void> {

    /**
     * The ids to finish. The single-id constructor adds to this list; the list constructor
     * replaces it with the caller's list.
     */
    private List<Long> downloadIds = new ArrayList<>();

    public FinishDownloadTask(long downloadId) {
        downloadIds.add(downloadId);
    }

    public FinishDownloadTask(List<Long> downloadIds) {
        this.downloadIds = downloadIds;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (Long downloadId :  downloadIds) {
            Video video = App.getInstance().getAppDatabase().downloadDao().getVideoByDownloadId(downloadId);

            // longValue() keeps this a numeric comparison even if the getter returns a boxed Long.
            if (video.getDownloadIdPreviewPicture() == downloadId.longValue()) {
                App.getInstance().getAppDatabase()
                        .downloadDao()
                        .updateStatusPreviewPicture(downloadId, Video.STATUS_DOWNLOADED);
                return null;
            }

            String fileName = video.getFile();
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(fileName);
                File newFile = new File(file.getParent(), FilesHelper.generateFileName());
                if (!file.renameTo(newFile)) {
                    newFile = file;
                }

                // The stored path is updated to the new name so later lookups find the renamed
                // file; when the rename fails, the old path is kept.
                App.getInstance().getAppDatabase()
                        .downloadDao()
                        .updateByDownloadId(downloadId, Video.STATUS_DOWNLOADED, newFile.getAbsolutePath());

                int videoId = video.getId();
                Analytics.track(Mixpanel.class).downloadComplete(videoId);
                FacebookAnalytics facebook = Analytics.track(FacebookAnalytics.class);
                if (facebook != null) {
                    facebook.downloadComplete(videoId);
                }
            }


            // remove() drops DownloadManager's record and deletes any file still at the path it
            // downloaded to. The null check covers getSystemService returning no service.
            DownloadManager dm = (DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm != null) {
                dm.remove(downloadId);
            }
        }
        return null;
    }
}
