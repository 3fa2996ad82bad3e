// Stand-in for the ExoPlayer 2.9 library (not available here): a small working replacement with
// only the members the app calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/** A media player. */
public interface Player {

    /** No media prepared, or playback failed or was stopped. */
    int STATE_IDLE = 1;
    /** The media is being opened; playback cannot go on yet. */
    int STATE_BUFFERING = 2;
    /** Playback can go on; it does while playWhenReady is true. */
    int STATE_READY = 3;
    /** The position reached the end of the media. */
    int STATE_ENDED = 4;

    /** Receives the player's events, always on the main looper. */
    interface EventListener {

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }
    }

    /** Carries out the user's control actions on a player; each returns whether it was done. */
    interface ControlDispatcher {

        boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady);

        boolean dispatchSeekTo(Player player, int windowIndex, long positionMs);

        boolean dispatchStop(Player player, boolean reset);
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    /** Stops playback and keeps the position. */
    void stop();

    /** Stops playback; with reset the position and duration are forgotten too. */
    void stop(boolean reset);

    void release();

    long getCurrentPosition();

    /** The duration in milliseconds, or C.TIME_UNSET while not known. */
    long getDuration();
}
