/*
 * Robolectric tests of ExoPlayerActivity, in most cases reached as the series screen reaches it:
 * series 2 is opened, an episode is tapped, and the player is built from the intent that tap
 * starts. Time is driven by idling the main looper for set durations, which puts playback ends,
 * the countdown to the next video and position posts under each test's control. Results are read
 * from the player's state and position, from the Play, Stop and Duration events recorded by
 * MixpanelAPI, from the positions the server stores for the user, and from the server's request
 * log.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonElement;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.veltarel.R;
import com.veltarel.TestSupport;
import com.veltarel.activities.series.SeriesActivity;
import com.veltarel.api.models.Video;
import com.veltarel.stubserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.logIn(server, "web@example.com");
        // The event list is static, so it is emptied before each test so that each expected
        // sequence starts from nothing.
        MixpanelAPI.RECORDED_EVENTS.clear();
    }

    /** Opens series 2 and plays its second episode, as the series screen does. */
    private ActivityController<ExoPlayerActivity> playFromSeries() {
        Intent intent = new Intent().putExtra("SERIES_ID", 2).putExtra("SERIES_NAME", "The Quiet Orchard");
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class, intent).setup().get();
        ListView list = series.findViewById(R.id.base_video_list);
        // All three rows must be present before position 2 is used; that row's image starts
        // episode 202, the first Play the tests expect.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.getAdapter().getView(2, null, list).findViewById(R.id.item_video_image).performClick();
        // The controller is returned rather than the activity, so tests can drive pause, stop,
        // restart and resume themselves.
        return Robolectric.buildActivity(ExoPlayerActivity.class, shadowOf(series).getNextStartedActivity()).setup();
    }

    private static Player player(Activity activity) {
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    /**
     * Joins each event as its name and videoId, comma-separated; a Play of video 202 followed by a
     * Stop of it reads "Play 202, Stop 202".
     */
    private static String mixpanel() {
        return MixpanelAPI.RECORDED_EVENTS.stream()
                .map(e -> e.name + " " + e.properties.optInt("videoId")).collect(Collectors.joining(", "));
    }

    private long position(int videoId) {
        // The server stores positions keyed by the video id as a string.
        JsonElement position = server.user("web@example.com").getAsJsonObject("playback_positions").get(String.valueOf(videoId));
        return position == null ? -1 : position.getAsLong(); // -1 until one is posted
    }

    /**
     * Moves the main looper's clock forward by the given time and runs every task falling due in
     * it, which drives both playback and the player's timers.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playlistPlaysTheFirstVideoCountsDownThenPlaysTheNext() {
        ExoPlayerActivity activity = playFromSeries().get();
        View preview = activity.findViewById(R.id.video_preview_container);
        TextView timer = activity.findViewById(R.id.text_timer_time);
        // The watcher adds a text only when it differs from the last one, so setting the same
        // second again leaves no duplicate in the list.
        List<String> countdown = new ArrayList<>();
        timer.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                if (countdown.isEmpty() || !countdown.get(countdown.size() - 1).equals(s.toString())) countdown.add(s.toString());
            }
        });
        TestSupport.waitUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY);
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertEquals("Play 202", mixpanel());

        advance(player(activity).getDuration());
        assertEquals(View.VISIBLE, preview.getVisibility());
        // Positions are stored in whole seconds, so the end position is the duration in
        // milliseconds divided by 1000.
        long seconds = player(activity).getDuration() / 1000;
        TestSupport.waitUntil(() -> position(202) == seconds); // posted at the end
        // At 9.5 s into the countdown the last value shown is 1 and the preview is still up. The
        // next 600 ms pass 10 s, where the next video takes over.
        advance(9500);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("[10, 9, 8, 7, 6, 5, 4, 3, 2, 1]", countdown.toString());

        advance(600);
        assertEquals(View.INVISIBLE, preview.getVisibility());
        TestSupport.waitUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY);
        // Ending 202 records its Stop before the Play of 201.
        assertEquals("Play 202, Stop 202, Play 201", mixpanel());
        assertTrue(server.requestLog().contains("GET /media/orchard-ep1-720.mp4"));
    }

    @Test
    public void countdownAfterComingBackDuringTheLastOneStepsOncePerSecond() {
        ActivityController<ExoPlayerActivity> controller = playFromSeries();
        ExoPlayerActivity activity = controller.get();
        TextView timer = activity.findViewById(R.id.text_timer_time);
        TestSupport.waitUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY);
        advance(player(activity).getDuration());
        controller.pause().stop().restart().resume(); // during the countdown: the next video starts at once
        TestSupport.waitUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY);
        advance(player(activity).getDuration()); // it ends before the first countdown would have
        advance(2500);
        assertEquals("8", timer.getText().toString());
    }

    @Test
    public void comingBackToThePlayerContinuesTheSameVideoWhereItWas() {
        ActivityController<ExoPlayerActivity> controller = playFromSeries();
        ExoPlayerActivity activity = controller.get();
        TestSupport.waitUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY);
        advance(3000);
        controller.pause().stop().restart().resume(); // Home, then the app opened again
        TestSupport.waitUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY);
        assertEquals("Play 202, Play 202", mixpanel());
        assertEquals(3000, player(activity).getCurrentPosition());
    }

    @Test
    public void backOnASeriesVideoPostsItsPositionAndCloses() {
        ExoPlayerActivity activity = playFromSeries().get();
        TestSupport.waitUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY);
        advance(3000);
        activity.onBackPressed();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(3, position(202));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backDuringTheCountdownLeavesTheNextVideosPositionAlone() {
        ExoPlayerActivity activity = playFromSeries().get();
        TestSupport.waitUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY);
        advance(player(activity).getDuration()); // ended: the countdown to the next video runs
        activity.onBackPressed();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(30, position(201));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void watchTimeIsCountedOnceWhenPlayingStartsAgain() {
        ActivityController<ExoPlayerActivity> controller = playFromSeries();
        Player player = player(controller.get());
        TestSupport.waitUntil(() -> player.getPlaybackState() == Player.STATE_READY);
        player.setPlayWhenReady(false); // pause and play, as the controls do
        player.setPlayWhenReady(true);
        synchronized (server) { // the next video keeps loading for over a minute
            advance(player.getDuration() + 70000);
        }
        // Duration is read only after the activity is destroyed, and only the first such event is
        // checked.
        controller.pause().stop().destroy();
        assertEquals(1, MixpanelAPI.RECORDED_EVENTS.stream().filter(e -> e.name.equals("Duration")).findFirst().get().properties.optInt("duration"));
    }

    @Test
    public void unreachableStreamShowsTheErrorSnackbarWhoseRetryStartsItAgain() {
        Video video = new Video(201, server.baseUrl() + "/images/x.png", "d", "Roots", server.baseUrl() + "/media/missing.mp4",
                false, 600, 0, 600, "video/mp4", Collections.emptyList(), null, true);
        Intent intent = new Intent().putParcelableArrayListExtra("PLAYLIST_EXTRAS", new ArrayList<>(Collections.singletonList(video)));
        ExoPlayerActivity activity = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals(activity.getString(R.string.err_play_video),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestSupport.waitUntil(() -> server.requestLog().stream().filter(r -> r.equals("GET /media/missing.mp4")).count() == 2);
    }
}
