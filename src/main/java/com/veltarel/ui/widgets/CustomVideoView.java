/*
 * VideoView whose start, pause and seekTo first pass the call to the player and then report it to
 * at most one listener of each kind. stopPlayback only stops the player and sends no event.
 */
package com.veltarel.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that reports play / pause and seek events to listeners.
 */
public class CustomVideoView extends VideoView {
    /**
     * One listener of each kind is held; a later setter call replaces the earlier listener, and
     * passing null turns that report off.
     */
    private OnPlayPauseListener mOnPlayPauseListener;
    private OnSeekListener mOnSeekListener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPlayPauseListener(OnPlayPauseListener l) {
        mOnPlayPauseListener = l;
    }

    public void setOnSeekListener(OnSeekListener l) {
        mOnSeekListener = l;
    }

    @Override
    public void pause() {
        super.pause();
        // The callback fires on every pause call, whether or not the player was actually playing.
        if (mOnPlayPauseListener != null) {
            mOnPlayPauseListener.onPause();
        }
    }

    @Override
    public void start() {
        super.start();
        if (mOnPlayPauseListener != null) {
            mOnPlayPauseListener.onPlay();
        }
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
        if (mOnSeekListener != null) {
            // The listener gets the requested position in milliseconds exactly as passed in, not a
            // position read back from the player.
            mOnSeekListener.onSeek(msec);
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
    }

    public interface OnPlayPauseListener {
        /**
         * Play handle callback
         */
        void onPlay();

        /**
         * Pause handle callback
         */
        void onPause();
    }

    public interface OnSeekListener {
        /**
         * Seek handle callback
         *
         * @param pos new position
         */
        void onSeek(int pos);
    }
}
