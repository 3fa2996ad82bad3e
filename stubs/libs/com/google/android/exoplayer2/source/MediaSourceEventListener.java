// Stand-in for the ExoPlayer 2.9 library (not available here): a small working replacement with
// only the members the app calls.
package com.google.android.exoplayer2.source;

/** Listener for media source load events; the stand-in sources report none. */
public interface MediaSourceEventListener {
}
