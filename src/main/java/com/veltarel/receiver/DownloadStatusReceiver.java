/*
 * Handles a download broadcast by looking up that download's status in DownloadManager and handing
 * the follow-up work to background tasks. A successful download goes to FinishDownloadTask. A
 * failed one is removed from DownloadManager and passed to RemoveFileTask. An id the manager no
 * longer knows goes to CheckIsFileDownloadedTask, and RemoveFileTask also runs when the
 * DownloadManager service cannot be obtained.
 */
package com.veltarel.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.veltarel.data.tasks.CheckIsFileDownloadedTask;
import com.veltarel.data.tasks.FinishDownloadTask;
import com.veltarel.data.tasks.RemoveFileTask;

public class DownloadStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Falls back to 0 when the intent carries no id, and the query then filters on id 0.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        downloadQuery.setFilterById(downloadId);

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (dm != null) {

            Cursor data = dm.query(downloadQuery);

            // Pending, running and paused statuses match no case and trigger no work.
            if (data.moveToFirst()) {
                int status = data.getInt(data.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        new FinishDownloadTask(downloadId).execute();
                        break;
                    case DownloadManager.STATUS_FAILED:
                        dm.remove(downloadId);
                        new RemoveFileTask(null, Long.valueOf(downloadId)).execute();
                        break;

                }
            } else {
                // the download is no longer known to the download manager
                new CheckIsFileDownloadedTask(downloadId).execute();
            }
            // Closed after either branch, so the cursor is released whether or not a row was
            // found.
            data.close();

        } else {
            new RemoveFileTask(null, Long.valueOf(downloadId)).execute();
        }

    }

}
