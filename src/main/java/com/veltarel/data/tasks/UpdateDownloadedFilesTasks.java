/*
 * Reconciles rows still marked in progress with DownloadManager by querying each row's download
 * id. A successful download is collected for one FinishDownloadTask. A failed download, or one
 * DownloadManager has no record of, is collected for one RemoveFileTask. Pending, running or
 * paused downloads are left as they are.
 */
package com.veltarel.data.tasks;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.veltarel.api.models.Video;
import com.veltarel.app.App;

import java.util.ArrayList;
import java.util.List;

public class UpdateDownloadedFilesTasks extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        List<Video> videoList = App.getInstance().getAppDatabase().downloadDao().getVideosByStatus(Video.STATUS_PROGRESS);
        List<Long> successDownloadIds = new ArrayList<>();
        List<Long> failedDownloadIds = new ArrayList<>();

        DownloadManager dm = (DownloadManager) App.getInstance().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        for (Video video : videoList) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(video.getDownloadId());

            Cursor c = dm.query(query);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    successDownloadIds.add(video.getDownloadId());
                } else if (status == DownloadManager.STATUS_FAILED) {
                    long downloadId = video.getDownloadId();
                    failedDownloadIds.add(downloadId);
                    // Only a failed download has a DownloadManager record to drop here; a missing
                    // record has nothing to drop.
                    dm.remove(downloadId);
                }
            } else {
                failedDownloadIds.add(video.getDownloadId());
            }
            c.close();
        }

        if (!successDownloadIds.isEmpty()) {
            // Both follow-up tasks receive whole lists, so each runs once however many rows
            // matched.
            new FinishDownloadTask(successDownloadIds).execute();
        }

        if (!failedDownloadIds.isEmpty()) {
            new RemoveFileTask(null, failedDownloadIds).execute();
        }

        return null;
    }
}
