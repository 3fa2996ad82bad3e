// Stand-in for the ExoPlayer 2.9 library (not available here): a small working replacement with
// only the members the app calls.
package com.google.android.exoplayer2.upstream;

/** A source of media data. The stand-in player reads streams itself, so only Factory is named. */
public interface DataSource {

    interface Factory {
    }
}
