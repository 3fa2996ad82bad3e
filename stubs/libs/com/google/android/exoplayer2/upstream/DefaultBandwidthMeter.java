// Stand-in for the ExoPlayer 2.9 library (not available here): a small working replacement with
// only the members the app calls.
package com.google.android.exoplayer2.upstream;

/** Estimates bandwidth; in this stand-in it measures nothing. */
public final class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
