package com.veltarel.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.veltarel.api.models.Series;
import com.veltarel.api.models.Video;
import com.veltarel.config.Settings;

/**
 * Forwards app events to the Facebook logger, using the ACTION_ names from Analytics as event
 * names and the constants below as parameter keys.
 */
public class FacebookAnalytics implements Analytics.Tracker {

    private static final String SOURCE_DEVICE = "sourceDevice";

    private static final String USER_ID = "userId";

    private static final String RECEIPT_DATA = "receiptData";

    private static final String PAGE_NAME = "pageName";

    private static final String TRACK_VIDEO_NAME = "trackVideoName";

    private static final String TRACK_SERIES_NAME = "trackSeriesName";

    private static final String VIDEO_ID = "videoId";

    private static final String RATE = "rate";

    private static final String DURATION = "duration";

    private AppEventsLogger appEventsLogger;

    @Override
    public void init(Context context, Settings settings) {
        // Every logging method uses this logger, so calling one before init throws.
        appEventsLogger = AppEventsLogger.newLogger(context);
    }

    /**
     * Send request to analytics
     */
    public void signUp() {
        appEventsLogger.logEvent(Analytics.ACTION_SIGN_UP);
    }

    /**
     * Send request to analytics
     */
    public void signIn() {
        appEventsLogger.logEvent(Analytics.ACTION_SIGN_IN);
    }

    /**
     * Send request to analytics
     */
    public void signOut() {
        appEventsLogger.logEvent(Analytics.ACTION_SIGN_OUT);
    }

    /**
     * Send request to analytics
     *
     * @param pageName name of viewed page
     */
    public void pageViewed(String pageName) {
        Bundle params = new Bundle();
        params.putString(PAGE_NAME, pageName);
        appEventsLogger.logEvent(Analytics.ACTION_PAGE_VIEWED, params);
    }

    /**
     * Send request to analytics
     *
     * @param seriesName video series name
     */
    public void trackSeriesName(String seriesName) {
        Bundle params = new Bundle();
        params.putString(TRACK_SERIES_NAME, seriesName);
        appEventsLogger.logEvent(Analytics.ACTION_TRACK_SERIES_NAME_VIEWED, params);
    }

    /**
     * Send request to analytics
     *
     * @param video video information
     * @param serie serie information
     */
    public void trackPlayEvent(Video video, Series serie) {
        Bundle params = new Bundle();
        // A missing video or series is logged as an empty name rather than left out.
        params.putString(TRACK_VIDEO_NAME, video == null ? "" : video.getName());
        params.putString(TRACK_SERIES_NAME, serie == null ? "" : serie.getName());
        appEventsLogger.logEvent(Analytics.ACTION_TRACK_PLAY_EVENT, params);
    }

    /**
     * Send request to analytics
     *
     * @param userId identification number of the user
     */
    public void identifyUser(String userId) {
        Bundle params = new Bundle();
        params.putString(USER_ID, userId);
        appEventsLogger.logEvent(Analytics.ACTION_IDENTIFY_USER, params);
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     */
    public void play(int videoId) {
        Bundle params = new Bundle();
        params.putInt(VIDEO_ID, videoId);
        appEventsLogger.logEvent(Analytics.ACTION_PLAY_VIDEO, params);
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     */
    public void pause(int videoId) {
        Bundle params = new Bundle();
        params.putInt(VIDEO_ID, videoId);
        appEventsLogger.logEvent(Analytics.ACTION_PAUSE_VIDEO, params);
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     */
    public void stop(int videoId) {
        Bundle params = new Bundle();
        params.putInt(VIDEO_ID, videoId);
        appEventsLogger.logEvent(Analytics.ACTION_STOP_VIDEO, params);
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     */
    public void downloadStart(int videoId) {
        Bundle params = new Bundle();
        params.putInt(VIDEO_ID, videoId);
        appEventsLogger.logEvent(Analytics.ACTION_DOWNLOAD_START, params);
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     */
    public void downloadComplete(int videoId) {
        Bundle params = new Bundle();
        params.putInt(VIDEO_ID, videoId);
        appEventsLogger.logEvent(Analytics.ACTION_DOWNLOAD_COMPLETE, params);
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     */
    public void downloadDelete(int videoId) {
        Bundle params = new Bundle();
        params.putInt(VIDEO_ID, videoId);
        appEventsLogger.logEvent(Analytics.ACTION_DOWNLOAD_DELETE, params);
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     * @param rate    play-through rate
     */
    public void playThrough(int videoId, int rate) {
        Bundle params = new Bundle();
        params.putInt(VIDEO_ID, videoId);
        params.putInt(RATE, rate);
        appEventsLogger.logEvent(Analytics.ACTION_PLAY_THROUGH, params);
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     * @param duration duration
     */
    public void duration(int videoId, int duration) {
        Bundle params = new Bundle();
        params.putInt(VIDEO_ID, videoId);
        params.putInt(DURATION, duration);
        appEventsLogger.logEvent(Analytics.ACTION_DURATION, params);
    }

    /**
     * Send request to analytics
     *
     * @param transactionId    transaction identification number
     * @param userId           identification number of the user
     * @param sourceDevice     the source of subscription
     */
    public void subscribe(String transactionId, String userId, String sourceDevice) {
        Bundle params = new Bundle();
        // The transaction id is sent under the receipt data key.
        params.putString(RECEIPT_DATA, transactionId);
        params.putString(USER_ID, userId);
        params.putString(SOURCE_DEVICE, sourceDevice);
        appEventsLogger.logEvent(Analytics.ACTION_SUBSCRIBE, params);
    }

    /**
     * Same parameters as subscribe, logged under the trial event name.
     */
    public void startTrial(String transactionId, String userId, String sourceDevice) {
        Bundle params = new Bundle();
        params.putString(RECEIPT_DATA, transactionId);
        params.putString(USER_ID, userId);
        params.putString(SOURCE_DEVICE, sourceDevice);
        appEventsLogger.logEvent(Analytics.ACTION_START_TRIAL, params);
    }
}
