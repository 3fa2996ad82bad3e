/*
 * Saves a video and its streams in one database transaction: the video's row, built by
 * VideoEntity.from, goes in first, then one row per stream.
 */
package com.veltarel.data.tasks;

import android.os.AsyncTask;

import com.veltarel.api.models.Stream;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.data.db.AppDatabase;
import com.veltarel.data.db.entity.VideoEntity;

public class AddFileTask extends AsyncTask<Void, Void, Void> {

    private final Video video;

    public AddFileTask(Video video) {
        this.video = video;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AppDatabase appDatabase = App.getInstance().getAppDatabase();
        appDatabase.beginTransaction();
        try {
            appDatabase.downloadDao().insert(VideoEntity.from(video));

            for (Stream stream : video.getStreams()) {
                appDatabase.streamDao().insert(stream);
            }

            appDatabase.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached; an exception from any insert
            // rolls all of them back.
            appDatabase.endTransaction();
        }
        return null;
    }
}
