/*
 * Formats a duration in seconds as whole minutes plus leftover seconds through a string resource;
 * 125 gives 2 and 5.
 */
package com.veltarel.utils;

import android.content.Context;

import com.veltarel.R;

/**
 * Util class for video.
 *
 */
public final class VideoUtils {

    public static String formatVideoDuration(Context context, int duration) {
        int minutes = duration / 60;
        int seconds = duration - minutes * 60;
        return context.getString(R.string.common_video_duration, minutes, seconds);
    }
}
