/*
 * Plays the videos passed in the starting intent one after another in an ExoPlayer view, looping
 * back to the first after the last, and reports playback to analytics. changeActiveVideo picks
 * each video, and nextVideoRunnable, posted on nextVideoHandler, starts it. When a video ends, its
 * position is saved, the next video is picked, and a preview with a countdown fills the ten-second
 * gap before the runnable fires. The player is built and released with the activity lifecycle, and
 * startPlaybackPosition keeps the position in milliseconds across a release so the same video
 * resumes. Seeks, play, pause, stop and seconds watched go to Mixpanel, Facebook analytics and
 * addAnalyticsEvent. For series playlists the last position is also posted to the server when a
 * video ends or the user backs out.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.veltarel.R;
import com.veltarel.analytics.Analytics;
import com.veltarel.analytics.FacebookAnalytics;
import com.veltarel.analytics.Mixpanel;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.ui.widgets.CircleProgressView;
import com.veltarel.utils.config.ConfigManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Listens to its own player's events and to the countdown view's ticks; all of these callbacks and
 * every posted runnable run on the main thread.
 */
public class ExoPlayerActivity extends BaseActivity implements
        Player.EventListener, CircleProgressView.CircleTimerListener {
    private final static String TAG = "ExoPlayerActivity";
    /**
     * Volley tag attached to each playback-position request sent by updateLastPlaybackPosition.
     */
    private final static String tag_json_update_video_playback_position = "tag_json_update_video_playback_position";

    /**
     * Gap in milliseconds between one video ending and the next starting; showTimer starts its
     * label at 10 to match it.
     */
    private final static long NEXT_VIDEO_DELAY = 10000;
    /**
     * A zero delay still goes through the handler, so the runnable runs only after the current
     * callback returns.
     */
    private final static long DEFAULT_PLAY_DELAY = 0;

    /**
     * Percent buckets for seek analytics; a seek is reported as the upper edge of the bucket its
     * position falls in.
     */
    private final static int TWENTY_FIVE = 25;
    private final static int FIFTY = 50;
    private final static int SEVENTY_FIVE = 75;
    private final static int HUNDRED = 100;

    /**
     * Carries both the once-a-second watch-time ticks and the delayed seek checks.
     */
    private Handler analyticsHandler;
    private Handler mainHandler;
    /**
     * Only ever carries nextVideoRunnable, so removeCallbacks with that runnable cancels any
     * pending start.
     */
    private Handler nextVideoHandler;

    /**
     * Seeks made since the last seek report; a report goes out once the count stays unchanged for
     * a second, and the count is then reset to 0.
     */
    private AtomicInteger seekCounter = new AtomicInteger(0);
    /**
     * Seconds of playback of the active video, raised by handleIsPlaying and zeroed for each new
     * video; the object also serves as the handler token for those ticks.
     */
    private AtomicLong duration = new AtomicLong(0);

    private SimpleExoPlayer player;
    private DataSource.Factory mediaDataSourceFactory;
    private PlayerView playerView;
    private View videoPreviewContainer;
    private ImageView headerView;
    private CircleProgressView circleProgressView;
    private TextView timerTimeView;

    private List<Video> playlist = new ArrayList<>();
    private Video activeVideo;
    /**
     * Set to -1 when the playlist is empty.
     */
    private int activeVideoId;
    private String activeVideoStream;
    /**
     * Index of the video to play next, not of the one playing; changeActiveVideo advances it after
     * each pick.
     */
    private int activeVideoPlaylistPosition = 0;

    /**
     * Milliseconds; set from the intent, saved when the player is released and zeroed when a video
     * ends.
     */
    private long startPlaybackPosition = 0;
    private boolean isVideosFromSeries = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The handlers are made first, on the main thread, before any view or player callback can
        // post to them; the data source factory is ready before the first posted start can need
        // it.
        initVariables();
        extractExtras();
        initVideoPreview();
        initVideoView();
        mediaDataSourceFactory = buildDataSourceFactory(true);
    }

    private void initVariables() {
        mainHandler = new Handler();
        analyticsHandler = new Handler();
        nextVideoHandler = new Handler();
    }

    private void extractExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<Video> videos = intent.getParcelableArrayListExtra("PLAYLIST_EXTRAS");
            // An absent or empty list leaves the playlist empty, which changeActiveVideo marks
            // with id -1.
            if (videos != null && !videos.isEmpty()) {
                playlist.addAll(videos);
            }

            // The extra is in seconds and the player seeks in milliseconds: 90 becomes 90000.
            startPlaybackPosition = intent.getLongExtra("EXTRA_START_PLAYBACK_POSITION", 0) * 1000;
            isVideosFromSeries = intent.getBooleanExtra("EXTRA_FROM_SERIES", false);
        }
    }

    private void initVideoPreview() {
        videoPreviewContainer = findViewById(R.id.video_preview_container);
        circleProgressView = findViewById(R.id.circle_progress);
        circleProgressView.setCircleTimerListener(this);
        timerTimeView = findViewById(R.id.text_timer_time);
        headerView = findViewById(R.id.base_header_video_image);
        // Placeholder until showPreview loads a picture.
        headerView.setImageResource(R.drawable.ic_placeholder);
    }

    private void initVideoView() {
        playerView = findViewById(R.id.player_view);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.requestFocus();
    }

    /**
     * Picks the following video and clears its counters at once but starts it only after
     * timeDelay; with no player, the start is left to initializePlayer, which posts the same
     * runnable.
     */
    private void playNextVideo(long timeDelay) {
        changeActiveVideo();
        resetActiveVideoInfo();

        if (player != null) {
            nextVideoHandler.postDelayed(nextVideoRunnable, timeDelay);
        }
    }

    protected void changeActiveVideo() {
        // With nothing to play, activeVideo keeps its value (null on first start) and the stream
        // is emptied.
        if (playlist.isEmpty()) {
            activeVideoId = -1;
            activeVideoStream = "";
            return;
        }

        activeVideo = playlist.get(activeVideoPlaylistPosition);

        activeVideoId = activeVideo.getId();
        // A local file path, when set, is used in place of the stream URL.
        activeVideoStream = TextUtils.isEmpty(activeVideo.getFile()) ? activeVideo.getStream() : activeVideo.getFile();

        // Wraps to the start after the last entry: with three videos, picking index 2 sets the
        // next index to 0, so the list loops without end.
        if (playlist.size() - 1 == activeVideoPlaylistPosition) {
            activeVideoPlaylistPosition = 0;
        } else {
            activeVideoPlaylistPosition++;
        }
    }

    /**
     * Runs only when a new video is picked, so counts never carry over from one video to the next.
     */
    private void resetActiveVideoInfo() {
        seekCounter.set(0);
        duration.set(0);
    }

    /**
     * Called after the next video was already picked, so the argument is the upcoming video, shown
     * during the gap.
     */
    private void showPreview(Video activeVideo) {
        videoPreviewContainer.setVisibility(View.VISIBLE);
        showTimer();

        if (activeVideo != null) {
            final String previewPictureFile = activeVideo.getFilePreviewPicture();
            // A downloaded preview file is read from disk; otherwise the image URL is loaded.
            final Uri previewPictureUri = previewPictureFile != null && activeVideo.getStatusPreviewPicture() == Video.STATUS_DOWNLOADED ?
                    Uri.fromFile(new File(previewPictureFile)) : Uri.parse(activeVideo.getImageUrl());

            Picasso.get()
                    .load(previewPictureUri)
                    .placeholder(R.drawable.ic_placeholder)
                    .into(headerView);
        }
    }

    private void hidePreview() {
        videoPreviewContainer.setVisibility(View.INVISIBLE);
    }

    private void showTimer() {
        circleProgressView.startCountDown();
        // The label starts at 10 seconds to match NEXT_VIDEO_DELAY; the view then reports each
        // tick through timerChanged.
        setTimerInfo(10);
    }

    @Override
    public void timerChanged(int seconds) {
        setTimerInfo(seconds);
    }

    private void setTimerInfo(int seconds) {
        timerTimeView.setText(String.valueOf(seconds));
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 up, a paused activity can stay visible in multi-window, so the player lives
        // from onStart to onStop; older versions tie it to onResume and onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On newer versions onStart has usually built the player already, so this builds one only
        // if it is still missing.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        // duration is counted in seconds of playback
        long timeWatched = duration.get() < 60 ? 1 : TimeUnit.SECONDS.toMinutes(duration.get());
        // Under 60 seconds counts as 1 minute, otherwise whole minutes rounded down: 150 seconds
        // gives 2, 59 gives 1, and 0 gives 1.
        Analytics.track(Mixpanel.class).duration(activeVideoId, (int) timeWatched);
        FacebookAnalytics facebookAnalytics = Analytics.track(FacebookAnalytics.class);
        if (facebookAnalytics != null) {
            facebookAnalytics.duration(activeVideoId, (int) timeWatched);
        }

        // Drops a pending start so it cannot run after the activity is gone, and detaches the
        // countdown listener.
        nextVideoHandler.removeCallbacks(nextVideoRunnable);
        circleProgressView.setCircleTimerListener(null);
        super.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_exo_player;
    }

    private void initializePlayer() {
        // A new player is built only on first start or after a release; the control dispatcher
        // sees every seek made from the on-screen controls.
        if (player == null) {
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            player.addListener(this);
            playerView.setPlayer(player);
            playerView.setControlDispatcher(new DefaultControlDispatcher() {
                @Override
                public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
                    player.seekTo(windowIndex, positionMs);
                    // Only the first seek of a burst starts the delayed check; later seeks only
                    // raise the counter, which that check watches.
                    int counter = seekCounter.incrementAndGet();

                    if (counter == 1) {
                        handleOnSeek(counter, player.getCurrentPosition(), (float) player.getDuration());
                    }
                    return true;
                }
            });
        }

        // No video picked yet, so this is the first start: choose the first entry and play it at
        // once.
        if (activeVideo == null) {
            playNextVideo(DEFAULT_PLAY_DELAY);
        } else {
            // Coming back after the player was released: the same video starts again where it
            // was, in place of a start still waiting for its delay.
            nextVideoHandler.removeCallbacks(nextVideoRunnable);
            nextVideoHandler.postDelayed(nextVideoRunnable, DEFAULT_PLAY_DELAY);
        }
    }

    /**
     * A second later, checks whether the seek count moved. If it did not, the burst is over: the
     * counter goes back to 0 and one playthrough bucket is reported from the given position. If it
     * moved, the check repeats a second later with the new count and the player's current
     * position, so a run of seeks is reported once, from where it stopped.
     */
    private void handleOnSeek(final int counter, final float seekTo, final float duration) {
        analyticsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (seekCounter.get() == counter) {
                    seekCounter.set(0);

                    // Example: 30000 ms into 120000 ms gives 25, which is not under 25, so the 50
                    // bucket is sent; at 100 or more nothing is sent.
                    float playedPercent = seekTo / duration * HUNDRED;
                    FacebookAnalytics facebookAnalytics = Analytics.track(FacebookAnalytics.class);
                    if (playedPercent < TWENTY_FIVE) {
                        addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(),
                                "Video", activeVideo.getSeriesName() + " - " + activeVideo.getName(), TWENTY_FIVE + "%"));
                        Analytics.track(Mixpanel.class).playthrough(activeVideoId, TWENTY_FIVE);
                        if (facebookAnalytics != null) {
                            facebookAnalytics.playThrough(activeVideoId, TWENTY_FIVE);
                        }
                    } else if (playedPercent < FIFTY) {
                        addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(),
                                "Video", activeVideo.getSeriesName() + " - " + activeVideo.getName(), FIFTY + "%"));
                        Analytics.track(Mixpanel.class).playthrough(activeVideoId, FIFTY);
                        if (facebookAnalytics != null) {
                            facebookAnalytics.playThrough(activeVideoId, FIFTY);
                        }
                    } else if (playedPercent < SEVENTY_FIVE) {
                        addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(),
                                "Video", activeVideo.getSeriesName() + " - " + activeVideo.getName(), SEVENTY_FIVE + "%"));
                        if (facebookAnalytics != null) {
                            facebookAnalytics.playThrough(activeVideoId, SEVENTY_FIVE);
                        }
                        Analytics.track(Mixpanel.class).playthrough(activeVideoId, SEVENTY_FIVE);
                    } else if (playedPercent < HUNDRED) {
                        addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(),
                                "Video", activeVideo.getSeriesName() + " - " + activeVideo.getName(), HUNDRED + "%"));
                        if (facebookAnalytics != null) {
                            facebookAnalytics.playThrough(activeVideoId, HUNDRED);
                        }
                        Analytics.track(Mixpanel.class).playthrough(activeVideoId, HUNDRED);
                    }
                } else {
                    // With the player released, the chain ends without a report.
                    if (player != null) {
                        handleOnSeek(seekCounter.get(), (float) player.getCurrentPosition(), (float) player.getDuration());
                    }
                }
            }
        }, 1000);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The type is inferred from the last path segment, and each streaming format needs its own
        // kind of source.
        @C.ContentType int type = Util.inferContentType(uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                // For DASH and SmoothStreaming, chunks load through the metered factory and the
                // manifest through an unmetered one, so only media downloads feed the bandwidth
                // estimate.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false))
                        .createMediaSource(uri, mainHandler, null);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false))
                        .createMediaSource(uri, mainHandler, null);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(new DefaultHlsDataSourceFactory(mediaDataSourceFactory))
                        .createMediaSource(uri, mainHandler, null);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, mainHandler, null);
            default: {
                // Caught in nextVideoRunnable and logged.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * With onlyVideo, transfers report to bandwidthMeter, the same meter that the adaptive track
     * selection in initializePlayer reads.
     */
    private DataSource.Factory buildDataSourceFactory(boolean onlyVideo) {
        return new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, ConfigManager.getInstance().getApplicationName(this)),
                onlyVideo ? bandwidthMeter : null);
    }

    private void releasePlayer() {
        if (player != null) {
            // Kept for the player built again on coming back. An ended video leaves 0, for the
            // next one.
            if (player.getPlaybackState() != ExoPlayer.STATE_ENDED) {
                updateStartPlaybackPosition(player.getCurrentPosition());
            }
            player.release();
            player = null;
        }
    }

    /**
     * Instance initializers run at construction, before onCreate, so this is set by the time any
     * method reads it.
     */
    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /**
     * Starts the active video: builds a source from its stream, prepares it and seeks to
     * startPlaybackPosition. It serves the first video, each next video, a restart after a release
     * and a retry after an error.
     */
    private Runnable nextVideoRunnable = new Runnable() {
        @Override
        public void run() {
            hidePreview();

            try {
                MediaSource mediaSource = buildMediaSource(Uri.parse(activeVideoStream));
                // Setting playWhenReady before prepare makes the video play as soon as it is
                // ready, and that READY callback starts the watch-time ticks.
                player.setPlayWhenReady(true);
                player.prepare(mediaSource);
                // startPlaybackPosition is nonzero only for the first video and for a video the
                // released player left, because it is set to 0 when any video ends.
                player.seekTo(startPlaybackPosition);
            } catch (NullPointerException e) {
                // Reached when the player is null at the moment the post runs; nothing plays until
                // initializePlayer posts again.
                Log.e("Player is null", e.getMessage());
            } catch (IllegalStateException e) {
                // An unsupported stream type from buildMediaSource; the preview stays hidden and
                // nothing plays.
                Log.e("Can't build a media", e.getMessage());
            }
        }
    };

    /**
     * This and the other listener callbacks that only log have no effect on playback.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Log.i(TAG, " onTimelineChanged(). timeline == " + timeline + ". and manifest == " + manifest + ". and reason == " + reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.i(TAG, " onTracksChanged(). trackGroups == " + trackGroups + ". and trackSelections == " + trackSelections);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.i(TAG, " onLoadingChanged(). isLoading == " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        FacebookAnalytics facebookAnalytics = Analytics.track(FacebookAnalytics.class);
        if (playbackState == ExoPlayer.STATE_ENDED) {
            // The ended video's position is sent while activeVideoId still names it; playNextVideo
            // below changes the id, so this call must come first.
            tryToUpdateLastPlaybackPosition(false);
            Analytics.track(Mixpanel.class).stop(activeVideoId);
            if (facebookAnalytics != null) {
                facebookAnalytics.stop(activeVideoId);
            }

            // Zeroed before the next video is picked so that it starts from its beginning.
            updateStartPlaybackPosition(0);
            playNextVideo(NEXT_VIDEO_DELAY);
            // Because it follows playNextVideo, the preview shows the upcoming video, not the one
            // that ended.
            showPreview(activeVideo);
        } else if (playbackState == ExoPlayer.STATE_READY) {
            if (playWhenReady) {
                // Starts or restarts the watch-time ticks; a call made while a tick is waiting
                // replaces that tick.
                handleIsPlaying();
                addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(),
                        "Video", activeVideo.getSeriesName() + " - " + activeVideo.getName(), "Play"));
                Analytics.track(Mixpanel.class).play(activeVideoId);
                if (facebookAnalytics != null) {
                    facebookAnalytics.play(activeVideoId);
                }

                hidePreview();
            } else {
                // Ready but not set to play is reported as a pause; the tick chain stops on its
                // own because playWhenReady is false.
                addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(),
                        "Video", activeVideo.getSeriesName() + " - " + activeVideo.getName(), "Pause"));
                Analytics.track(Mixpanel.class).pause(activeVideoId);
                if (facebookAnalytics != null) {
                    facebookAnalytics.pause(activeVideoId);
                }
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.i(TAG, " onRepeatModeChanged(). repeatMode == " + repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.i(TAG, " onShuffleModeEnabledChanged(). shuffleModeEnabled == " + shuffleModeEnabled);
    }

    /**
     * Adds one second to duration every second while the player is set to play. The chain stops
     * when the player is released or paused. Each call replaces a tick still waiting, so playing
     * again never runs two chains.
     */
    private void handleIsPlaying() {
        if (playerView != null) {
            if (player != null && player.getPlayWhenReady()) {
                // The duration object is the token, so only a tick left waiting by an earlier call
                // is removed, not the seek checks on the same handler.
                analyticsHandler.removeCallbacksAndMessages(duration);
                analyticsHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        if (duration != null) {
                            duration.incrementAndGet();
                            handleIsPlaying();
                        }
                    }
                }, duration, SystemClock.uptimeMillis() + 1000);
            }
        }
    }

    private void updateStartPlaybackPosition(long newPosition) {
        startPlaybackPosition = newPosition;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // rootView comes from the base activity; without it the error is only logged.
        if (rootView != null) {
            Snackbar.make(rootView, R.string.err_play_video, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.btn_error_retry, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Retry replays the same active video from startPlaybackPosition; with
                            // the player released, the tap does nothing.
                            if (player != null) {
                                nextVideoHandler.postDelayed(nextVideoRunnable, DEFAULT_PLAY_DELAY);
                            }
                        }

                    }).show();
        } else {
            Log.w(TAG, " rootView == null");
        }

        Log.e("Can't build a media", "onPlayerError");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.i(TAG, " onPlaybackParametersChanged(). playbackParameters == " + playbackParameters);
    }

    @Override
    public void onSeekProcessed() {
        Log.i(TAG, " onSeekProcessed()");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.i(TAG, " onPositionDiscontinuity(). reason == " + reason);
    }

    private void tryToUpdateLastPlaybackPosition(boolean needToCloseScreenAfterSuccessUpdate) {
        final long lastPlaybackPosition = getLastPlaybackPosition();
        // Only series playlists save a position, and the -1 id of an empty playlist is never sent.
        if (activeVideoId != -1 && isVideosFromSeries) {
            updateLastPlaybackPosition(activeVideoId, lastPlaybackPosition, needToCloseScreenAfterSuccessUpdate);
        }
    }

    private long getLastPlaybackPosition() {
        // Seconds, rounded down: 95400 ms becomes 95; 0 when there is no player.
        return player != null ? player.getCurrentPosition() / 1000 : 0;
    }

    private void updateLastPlaybackPosition(long videoId, long lastPlaybackPosition, final boolean needToCloseScreenAfterSuccessUpdate) {
        // Offline, nothing is sent and the screen is not closed from here.
        if (isInternetAvailable()) {
            final StringRequest request = new StringRequest(Request.Method.POST, getUpdateVideoPlaybackPositionUrl(videoId, lastPlaybackPosition),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "success");
                            // Success and failure both close the screen when asked, so backing out
                            // does not wait on the outcome of the request.
                            if (needToCloseScreenAfterSuccessUpdate) {
                                closeScreen();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "error");
                    if (needToCloseScreenAfterSuccessUpdate) {
                        closeScreen();
                    }
                }
            }) {
                // Headers carry the user's token and the API version that the endpoint expects.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Cache-Control", "max-age=600");
                    params.put("Authorization", "Token token=\"" + getUserInfoToken() + "\"");
                    params.put("Accept", "version=4");
                    return params;
                }
            };

            // Queued on the app-wide request queue under the tag constant above.
            App.getInstance().addToRequestQueue(request,
                    tag_json_update_video_playback_position);
        }
    }

    @Override
    public void onBackPressed() {
        // For series playlists the screen closes only after the position request answers; in every
        // other case the default back handling runs.
        if (isVideosFromSeries && isInternetAvailable()) {
            // During the countdown the ended video's position was saved when it ended, and the
            // active id already names the next video, so nothing more is sent.
            if (player != null && player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                closeScreen();
            } else {
                tryToUpdateLastPlaybackPosition(true);
            }
        } else {
            super.onBackPressed();
        }
    }

    private void closeScreen() {
        Intent intent = new Intent();
        // Series playlists return RESULT_OK with an empty intent; others return RESULT_CANCELED.
        setResult(isVideosFromSeries ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }
}
