/*
 * Tests episode downloads through Robolectric's download manager shadow. Clicking a row on a
 * four-row series screen makes the app store the episode and queue both the video and its preview
 * picture. A completion is faked by writing the fetched bytes to the request's destination,
 * setting its status and sending the completion broadcast. Stored rows are read on the app's
 * serial task executor. Tests check statuses, files and folders, list rows, tracker events and
 * offline behaviour.
 */
package com.veltarel.activities;

import static android.os.Looper.getMainLooper;
import static com.veltarel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.veltarel.R;
import com.veltarel.TestSupport;
import com.veltarel.activities.series.SeriesActivity;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.data.tasks.UpdateDownloadedFilesTasks;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.veltarel.stubserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private App app;
    private DownloadManager dm;
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.logIn(server, "web@example.com");
        app = (App) RuntimeEnvironment.getApplication();
        // The shadow of this service holds every request the app enqueues.
        dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void downloadingAnEpisodeRecordsItInProgressAndListsItOnTheDownloadsScreen() throws Exception {
        ListView list = startDownloadOfFirstEpisode();
        // While the download is in progress, the row's button is disabled and drawn at half
        // opacity.
        View button = row(list, 1).findViewById(R.id.item_video_download);
        assertFalse(button.isEnabled());
        assertEquals(0.5f, button.getAlpha(), 0f);
        // 101 is the id of the first episode in row 1.
        Video video = stored(101);
        assertEquals(Video.STATUS_PROGRESS, video.getStatus());
        // Two separate requests with their own ids: the 720 video file and the preview picture.
        assertTrue(request(video.getDownloadId()).getUri().toString().endsWith("/media/riverlight-ep1-720.mp4"));
        assertTrue(request(video.getDownloadIdPreviewPicture()).getUri().toString().contains("riverlight-ep1.jpg"));

        // openDownloads waits for two rows, and the episode sits at position 1.
        ListView downloads = openDownloads().findViewById(R.id.base_video_list);
        assertEquals("The First Lantern", ((TextView) row(downloads, 1).findViewById(R.id.item_video_series_title)).getText());
    }

    @Test
    @Config(shadows = CursorKeepingDownloadManager.class)
    public void completionBroadcastMakesTheEpisodeDownloadedWithItsRenamedFile() throws Exception {
        // Both recording lists are cleared so that only this test's entries count.
        MixpanelAPI.RECORDED_EVENTS.clear();
        CursorKeepingDownloadManager.CURSORS.clear();
        Video video = finishDownloadOfFirstEpisode();
        assertEquals(2, CursorKeepingDownloadManager.CURSORS.size()); // the receiver's, one a broadcast
        // Any query cursor left open fails the test.
        assertTrue(CursorKeepingDownloadManager.CURSORS.stream().allMatch(Cursor::isClosed));
        Video done = stored(101);
        assertTrue(MixpanelAPI.RECORDED_EVENTS.stream().anyMatch(e -> e.name.equals("download_complete")));
        // Completion renames the file, so the stored path differs from the one recorded at start.
        assertNotEquals(video.getFile(), done.getFile());
        // More than 4000 bytes shows that real content was copied into the file.
        assertTrue(new File(done.getFile()).length() > 4000);
        assertEquals(2, done.getStatusPreviewPicture());
    }

    @Test
    public void downloadedEpisodeShowsTheServersFavoriteAndProgressWithItsDownloadState() {
        startDownloadOfFirstEpisode(); // a favourite at 95 s
        JsonObject user = server.user("web@example.com");
        // The server changes after the download: the favourite is removed and the position is set
        // to 700.
        user.getAsJsonArray("favorites").remove(new JsonPrimitive(101));
        user.getAsJsonObject("playback_positions").addProperty("101", 700);
        // Reopening the series shows the server's current favourite and progress, while the row
        // keeps its download state.
        View row = row(openSeries(), 1);
        // The progress bar takes the playback position value unchanged.
        assertEquals(700, ((ProgressBar) row.findViewById(R.id.item_video_progress)).getProgress());
        assertEquals(R.drawable.ic_favorite_empty_white_24dp,
                shadowOf(((ImageView) row.findViewById(R.id.item_video_favorite)).getDrawable()).getCreatedFromResId());
        assertFalse(row.findViewById(R.id.item_video_download).isEnabled());
    }

    @Test
    public void failedDownloadIsRemoved() throws Exception {
        startDownloadOfFirstEpisode();
        Video video = stored(101);
        // A failed status on the video's own download removes the stored row.
        complete(video.getDownloadId(), DownloadManager.STATUS_FAILED);
        waitUntil(() -> stored(101) == null);
        // The folder that held the episode's file is deleted as well.
        assertFalse(new File(video.getFile()).getParentFile().exists());
    }

    @Test
    public void aPreviewPictureDownloadCancelledInTheSystemLeavesTheEpisodeDownloading() throws Exception {
        startDownloadOfFirstEpisode();
        // The preview picture's id is read before it is removed from the manager.
        long preview = stored(101).getDownloadIdPreviewPicture();
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions on any thread are collected instead of ending the run, so a crash in
        // background work shows up below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        dm.remove(preview); // the system forgets it and reports it complete
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, preview));
        // The broadcast is handled on the main looper; the episode stays in progress because the
        // video itself is still downloading.
        shadowOf(getMainLooper()).idle();
        assertEquals(Video.STATUS_PROGRESS, stored(101).getStatus());
        // The 200 ms pause gives background work started by the receiver time to fail before the
        // handler is removed.
        Thread.sleep(200);
        // Restores the default handler so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // List.of() equals an empty ArrayList, and a failure lists the collected crashes.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void afterAFailedDownloadTheEpisodeCanBeDownloadedAgainOnTheOpenScreen() throws Exception {
        ListView list = startDownloadOfFirstEpisode();
        complete(stored(101).getDownloadId(), DownloadManager.STATUS_FAILED);
        // The open list picks up the failure and enables the button again.
        waitUntil(() -> row(list, 1).findViewById(R.id.item_video_download).isEnabled());
        row(list, 1).findViewById(R.id.item_video_download).performClick();
        // A second click stores the episode again.
        waitUntil(() -> stored(101) != null);
    }

    @Test
    public void downloadsThatEndedWhileTheAppWasClosedAreSettledAtStart() throws Exception {
        ListView list = startDownloadOfFirstEpisode();
        // Row 2 is the second episode, stored as 102.
        row(list, 2).findViewById(R.id.item_video_download).performClick();
        waitUntil(() -> stored(102) != null);
        // place sets statuses without a broadcast, as for downloads that ended while the app was
        // closed.
        place(stored(101).getDownloadId(), DownloadManager.STATUS_SUCCESSFUL);
        place(stored(102).getDownloadId(), DownloadManager.STATUS_FAILED);

        // The start-up task settles both: the failed one is removed and the successful one is
        // marked downloaded.
        new UpdateDownloadedFilesTasks().execute();
        waitUntil(() -> stored(102) == null);
        assertEquals(Video.STATUS_DOWNLOADED, stored(101).getStatus());
    }

    @Test
    public void removingADownloadedEpisodeDeletesItsFolderAndRow() throws Exception {
        // Parent folder of the path recorded at start; it still exists after completion.
        File folder = new File(finishDownloadOfFirstEpisode().getFile()).getParentFile();
        assertTrue(folder.exists());
        DownloadsActivity downloads = openDownloads();
        ListView list = downloads.findViewById(R.id.base_video_list);
        // Clicking the picture starts the player.
        row(list, 1).findViewById(R.id.item_video_image).performClick();
        Intent player = shadowOf(downloads).getNextStartedActivity();
        // The player's first playlist entry uses the renamed file as it is stored now.
        assertEquals(stored(101).getFile(), player.<Video>getParcelableArrayListExtra("PLAYLIST_EXTRAS").get(0).getFile());

        MixpanelAPI.RECORDED_EVENTS.clear();
        // On a downloaded row, the download button deletes the download.
        row(list, 1).findViewById(R.id.item_video_download).performClick();
        // The list is hidden once its last row is gone.
        waitUntil(() -> list.getVisibility() == View.GONE);
        assertNull(stored(101));
        assertFalse(folder.exists());
        assertEquals("download_delete", MixpanelAPI.RECORDED_EVENTS.get(0).name);
    }

    @Test
    public void withoutAConnectionADownloadIsRefusedAndTheDownloadsOpenOfflineWithTheEmptyState() {
        ListView list = openSeries();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(list, 1).findViewById(R.id.item_video_download).performClick();
        assertEquals(app.getString(R.string.msg_check_internet_connection), ShadowToast.getTextOfLatestToast());
        // The app enqueued nothing in the download manager.
        assertEquals(0, shadowOf(dm).getRequestCount());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built from the launcher intent; here login goes straight to Downloads, which the next
        // line builds.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // Offline, Downloads shows its empty state instead of the list.
        waitUntil(() -> downloads.findViewById(R.id.downloads_empty_title).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, downloads.findViewById(R.id.base_video_list).getVisibility());
        // INVISIBLE hides the logo and search while they keep their space in the layout.
        assertEquals(View.INVISIBLE, downloads.findViewById(R.id.top_bar_logo).getVisibility());
        assertEquals(View.INVISIBLE, downloads.findViewById(R.id.top_bar_search).getVisibility());
        // Offline, toggling does not open the side menu.
        downloads.toggle();
        assertFalse(downloads.getSlidingMenu().isMenuShowing());
        downloads.findViewById(R.id.downloads_empty_btn).performClick();
        // The empty-state button closes the screen.
        assertTrue(downloads.isFinishing());
    }

    /** Robolectric's download manager, keeping the cursors its queries hand out. */
    @Implements(DownloadManager.class)
    public static class CursorKeepingDownloadManager extends ShadowDownloadManager {
        /**
         * Static, so the test clears it before use; it collects every cursor in query order.
         */
        static final List<Cursor> CURSORS = new ArrayList<>();

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The shadow's own result is kept and returned unchanged, so the app's behaviour is
            // not altered.
            Cursor cursor = super.query(query);
            CURSORS.add(cursor);
            return cursor;
        }
    }

    private ListView openSeries() {
        // Series 1 is opened by id; the list is ready once its adapter reports four rows.
        ListView list = Robolectric.buildActivity(SeriesActivity.class, new Intent(app, SeriesActivity.class)
                .putExtra("SERIES_ID", 1)).setup().get().findViewById(R.id.base_video_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    private ListView startDownloadOfFirstEpisode() {
        ListView list = openSeries();
        row(list, 1).findViewById(R.id.item_video_download).performClick();
        // The disabled button marks that the download has been started.
        waitUntil(() -> !row(list, 1).findViewById(R.id.item_video_download).isEnabled());
        return list;
    }

    private Video finishDownloadOfFirstEpisode() throws Exception {
        startDownloadOfFirstEpisode();
        Video video = stored(101);
        // Preview first, then the video; the wait ends when the row reads as downloaded.
        complete(video.getDownloadIdPreviewPicture(), DownloadManager.STATUS_SUCCESSFUL);
        complete(video.getDownloadId(), DownloadManager.STATUS_SUCCESSFUL);
        waitUntil(() -> stored(101).getStatus() == Video.STATUS_DOWNLOADED);
        return video;
    }

    private DownloadsActivity openDownloads() {
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class, new Intent(app, DownloadsActivity.class)
                .putExtra("ONLINE_MODE", true)).setup().get();
        ListView list = downloads.findViewById(R.id.base_video_list);
        // The two-row count also makes the open wait for the list to load.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return downloads;
    }

    private static View row(ListView list, int position) {
        // Builds a new row view from the adapter on each call, so it reflects the current data.
        return list.getAdapter().getView(position, null, list);
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        // The shadow of an enqueued request, giving its URI, destination and status.
        return shadowOf(shadowOf(dm).getRequest(id));
    }

    /** Completes a download as the system does: the fetched bytes at the destination, the status, the broadcast. */
    private void complete(long id, int status) throws Exception {
        // The bytes and the status are in place before the broadcast, so the receiver sees a
        // finished download.
        place(id, status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    private void place(long id, int status) throws Exception {
        ShadowDownloadManager.ShadowRequest request = request(id);
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // The source URL is read in full and written to the request's destination path.
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.write(new File(request.getDestination().getPath()).toPath(), in.readAllBytes());
            }
        }
        // The status is set last, after the file has been written.
        request.setStatus(status);
    }

    /** The stored row, read after the app's queued tasks on their serial executor (Room refuses the main thread). */
    private Video stored(int videoId) {
        // Null when no row exists, which the tests use to detect a removed download.
        FutureTask<Video> task = new FutureTask<>(() -> app.getAppDatabase().downloadDao().get(videoId));
        AsyncTask.SERIAL_EXECUTOR.execute(task);
        try {
            // Blocks the test thread until the read completes.
            return task.get();
        } catch (Exception e) {
            // Any failure of the read becomes an unchecked test error.
            throw new RuntimeException(e);
        }
    }
}
