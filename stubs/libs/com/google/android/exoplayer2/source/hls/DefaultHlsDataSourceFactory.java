// Stand-in for the ExoPlayer 2.9 library (not available here): a small working replacement with
// only the members the app calls.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.upstream.DataSource;

/** Supplies HLS data sources; in this stand-in it is only an argument. */
public final class DefaultHlsDataSourceFactory {

    public DefaultHlsDataSourceFactory(DataSource.Factory dataSourceFactory) {
    }
}
