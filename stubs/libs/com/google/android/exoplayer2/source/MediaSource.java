// Stand-in for the ExoPlayer 2.9 library (not available here): a small working replacement with
// only the members the app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** Media to play. In this stand-in every source is just the URI of a stream the player reads. */
public interface MediaSource {

    /** The stream the stand-in player opens on prepare. */
    Uri getUri();
}
