/*
 * Defines int constants for the choice the playback-position screen returns; the source-retained
 * IntDef lets lint check that annotated ints hold only CANCEL, RESUME or RESTART.
 */
package com.veltarel.activities.series;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({PlaybackPositionState.CANCEL,
        PlaybackPositionState.RESUME,
        PlaybackPositionState.RESTART})
public @interface PlaybackPositionState {
    // CANCEL is the default SeriesActivity reads when the result carries no state, and it leads to
    // no playback.
    int CANCEL = 0;
    int RESUME = 1;
    int RESTART = 2;
}
