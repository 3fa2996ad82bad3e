// Stand-in for the ExoPlayer 2.9 library (not available here): a small working replacement with
// only the members the app calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/** A player that plays a MediaSource. */
public interface ExoPlayer extends Player {

    /** Starts opening the media; the state goes to STATE_BUFFERING and later STATE_READY. */
    void prepare(MediaSource mediaSource);
}
