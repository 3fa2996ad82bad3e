// Stand-in for the ExoPlayer 2.9 library (not available here): a small working replacement with
// only the members the app calls.
package com.google.android.exoplayer2.trackselection;

/** Chooses the tracks a player renders; the stand-in player renders none. */
public abstract class TrackSelector {
}
