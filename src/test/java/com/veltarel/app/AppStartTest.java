/*
 * Checks that the App class named in the manifest starts under Robolectric with settings, a
 * request queue and a database. It then stores a download in the Room database and reads it back
 * with its streams. The database work runs on AsyncTask.SERIAL_EXECUTOR and is joined through
 * FutureTask.get, so a failed assertion there surfaces on the test thread wrapped in an
 * ExecutionException.
 */
package com.veltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.veltarel.api.models.Stream;
import com.veltarel.api.models.Video;
import com.veltarel.data.db.entity.VideoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromTheManifestAndStoresADownloadWithItsStreams() throws Exception {
        // The cast fails if the manifest names another Application class.
        App app = (App) RuntimeEnvironment.getApplication();
        // Reference equality: the static instance must be the very object Robolectric created.
        assertTrue(App.getInstance() == app);
        assertTrue(app.getSettings().getBaseApiUrl().startsWith("http://127.0.0.1:"));
        assertNotNull(app.getRequestQueue());

        Video video = new Video(7, "http://127.0.0.1/i.png", "d", "Episode 7", "http://127.0.0.1/v.mp4", true, 10, 3, 120, "video",
                Arrays.asList(new Stream("s1", 7, Stream.QUALITY_HD, "http://127.0.0.1/hd.mp4", 1280, 720),
                        new Stream("s2", 7, Stream.QUALITY_SD, "http://127.0.0.1/sd.mp4", 640, 360)), null, true);
        // The download id is the key read back below.
        video.setDownloadId(41);
        // Room refuses queries on the main thread. The app's tasks run one after another, so this
        // runs after the start's UpdateDownloadedFilesTasks, which would settle the row.
        FutureTask<Void> task = new FutureTask<>(() -> storeAndReadBack(app, video), null);
        AsyncTask.SERIAL_EXECUTOR.execute(task);
        // Blocks until the task has run, so the test cannot end before its checks.
        task.get();
    }

    private static void storeAndReadBack(App app, Video video) {
        // The status is set before the insert, so the stored row carries it.
        video.setStatus(Video.STATUS_PROGRESS);
        app.getAppDatabase().downloadDao().insert(VideoEntity.from(video));
        for (Stream stream : video.getStreams()) {
            app.getAppDatabase().streamDao().insert(stream);
        }

        // The video comes back with its streams. Index 1 is expected to be the SD link, the second
        // one inserted.
        Video read = app.getAppDatabase().downloadDao().getByDownloadId(41);
        assertEquals("Episode 7", read.getName());
        assertEquals(Video.STATUS_PROGRESS, read.getStatus());
        assertEquals(2, read.getStreams().size());
        assertEquals("http://127.0.0.1/sd.mp4", read.getStreams().get(1).getLink());
        // Exactly one row may have this status, so nothing else stored at this point can be in
        // progress.
        assertEquals(1, app.getAppDatabase().downloadDao().getVideosByStatus(Video.STATUS_PROGRESS).size());
    }
}
