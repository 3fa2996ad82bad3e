package com.veltarel.data.tasks;

import android.app.DownloadManager;
import android.content.Context;
import android.os.AsyncTask;

import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.data.db.dao.DownloadDao;

/**
 * Cancels a download and drops its records unless the database already holds status 2 for it.
 */
public class CheckIsFileDownloadedTask extends AsyncTask<Void, Void, Void> {

    private final Long downloadId;

    public CheckIsFileDownloadedTask(Long downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DownloadDao downloadDao = App.getInstance().getAppDatabase().downloadDao();
        // Status 2 is the value FinishDownloadTask writes when a download completes. A null id
        // skips all work; an id with no row (a preview picture's, or a row already removed) has
        // nothing downloaded.
        Video video = downloadId == null ? null : downloadDao.getByDownloadId(downloadId);
        if (downloadId != null && (video == null || video.getStatus() != Video.STATUS_DOWNLOADED)) {
            DownloadManager dm = (DownloadManager) App.getInstance().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            dm.remove(downloadId);
            // A null id makes RemoveFileTask look its rows up by download id rather than by video
            // id.
            new RemoveFileTask(null, downloadId).execute();
        }
        return null;
    }
}
