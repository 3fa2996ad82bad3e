// Stand-in for the ExoPlayer 2.9 library (not available here): a small working replacement with
// only the members the app calls.
package com.google.android.exoplayer2;

/** Only named in Player.EventListener; the stand-in player never reports one. */
public final class PlaybackParameters {
}
