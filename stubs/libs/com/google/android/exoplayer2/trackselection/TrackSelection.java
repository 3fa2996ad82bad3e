// Stand-in for the ExoPlayer 2.9 library (not available here): a small working replacement with
// only the members the app calls.
package com.google.android.exoplayer2.trackselection;

/** A selection of tracks; the stand-in player selects none. */
public interface TrackSelection {

    interface Factory {
    }
}
