/*
 * Adds Cast support on top of the sliding-menu activities. The session manager is obtained only
 * when the Play Services check passes in onCreate. castSession is read again in onResume and
 * cleared in onPause, and a listener keeps it current in between. loadRemoteMedia rotates the
 * subclass's video list so the chosen video comes first, sends it as a media queue, and opens the
 * expanded controls on the first status update. Subclasses supply the list and the activity
 * starter and can react when a session ends.
 */
package com.veltarel.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.veltarel.api.models.Stream;
import com.veltarel.api.models.Video;
import com.veltarel.app.Navigation;
import com.veltarel.chromecast.ChromeCastSessionManagerListener;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity with ChromeCast initialization and helper methods.
 */
public abstract class BaseChromeCastActivity extends BaseSlidingActivity {

    private static final String TAG = "BaseChromeCastActivity";
    /**
     * Null while the activity is paused, and for good when Play Services failed the check at
     * creation.
     */
    protected CastSession castSession;
    /**
     * Stays null if the Play Services check fails; each use is null-checked.
     */
    protected SessionManager sessionManager;
    /**
     * One instance, so the listener added in onResume is the same object removed in onPause.
     */
    private final SessionManagerListener sessionManagerListener = new SessionManagerListenerImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.checkPlayServices(this, TAG, false)) {
            initChromeCast();
        }
    }

    /** Method to initialize google play services for ChromeCast */
    private void initChromeCast() {
        sessionManager = CastContext.getSharedInstance(this).getSessionManager();
    }

    @Override
    protected void onResume() {
        if (sessionManager != null) {
            // Takes a session that is already active, so one started while this activity was in
            // the background is used without waiting for a callback.
            castSession = sessionManager.getCurrentCastSession();
            sessionManager.addSessionManagerListener(sessionManagerListener);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(sessionManagerListener);
        }
        // Cleared after the listener is removed, so a paused activity holds no session; onResume
        // reads it again.
        castSession = null;
    }

    /**
     * Method to check if {@link com.google.android.gms.cast.framework.CastSession} is connected.
     *
     * @return true if session is connected
     */
    public boolean isChromeCastSessionValid() {
        return castSession != null && castSession.isConnected();
    }

    /**
     * Method to load video for ChromeCast
     *  @param video - initially selected video to cast together with the rest of the list
     */
    public void loadRemoteMedia(final Video video) {
        // Does nothing without a session or a media client.
        if (castSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // listener to start ExpandedControlActivity when loading is completed
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                Navigation.gotoExpandedControlsActivity(getChildActivityStarter());
                remoteMediaClient.removeListener(this);
            }

            // overriden methods
            @Override
            public void onMetadataUpdated() {}
            @Override
            public void onQueueStatusUpdated() {}
            @Override
            public void onPreloadStatusUpdated() {}
            @Override
            public void onSendingRemoteMediaRequest() {}
            @Override
            public void onAdBreakStatusUpdated() {}
        });

        addAnalyticsEvent(
                new AnalyticsEvent(
                        getUserInfoToken(),
                        "Content Interaction",
                        video.getName(),
                        "Casting"
                )
        );

        List<Video> videos = getVideos();
        List<MediaQueueItem> mediaQueueItemList = new ArrayList<>();
        // Rotates the returned list in place so the chosen video is first: [A,B,C,D] with C
        // rotates by -2 to [C,D,A,B]. A video not in the list gives indexOf -1, a rotation by 1:
        // [D,A,B,C].
        Collections.rotate(videos, -videos.indexOf(video));

        // build media queue
        for (Video listVideo : videos) {
            MediaInfo mediaInfo = buildMediaInfo(
                    listVideo.getName(),
                    listVideo.getDuration(),
                    getMp4StreamForCast(listVideo),
                    listVideo.getImageUrl(),
                    "video/mp4"
            );

            // Videos whose media info failed to build are left out of the queue.
            if (mediaInfo != null) {
                // Autoplay moves through the queue, and each next item starts preloading 10
                // seconds before the current one ends.
                mediaQueueItemList.add(
                        new MediaQueueItem.Builder(mediaInfo)
                                .setAutoplay(true).setPreloadTime(10)
                                .build()
                );
            }
        }

        // Start index 0 is the chosen video after the rotation; with repeat off, playback stops
        // after the last item.
        remoteMediaClient.queueLoad(
                mediaQueueItemList.toArray(new MediaQueueItem[0]),
                0,
                MediaStatus.REPEAT_MODE_REPEAT_OFF,
                null
        );
    }

    /**
     * Used to open the expanded controls once the queue starts.
     */
    public abstract Navigation.ActivityStarter getChildActivityStarter();
    /**
     * Source of the cast queue; loadRemoteMedia rotates this list in place.
     */
    public abstract List<Video> getVideos();

    /**
     * Called when a Cast session ends; the default does nothing.
     */
    public void onCastSessionEnded() {}

    /**
     * Method to get link of the best quality MP4 stream.
     */
    private String getMp4StreamForCast(Video video) {
        // Keeps the tallest stream, and on equal heights the earlier one, since the test is
        // strict: heights [720,1080,1080] pick index 1. Index 0 is read unconditionally, so the
        // list must hold at least one stream.
        List<Stream> streams = video.getStreams();
        Stream bestQualityStream = streams.get(0);
        for (int i = 1; i < streams.size(); i++) {
            Stream stream = streams.get(i);
            if (bestQualityStream.getHeight() < stream.getHeight()) {
                bestQualityStream = stream;
            }
        }
        return bestQualityStream.getLink();
    }

    /**
     * Method to prepare media information.
     */
    private MediaInfo buildMediaInfo(String title, int videoDuration, String videoUrl, String videoImageUrl, String mimeType) {
        try {
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
            // The image is attached only for a non-empty URL.
            if (!TextUtils.isEmpty(videoImageUrl)) {
                mediaMetadata.addImage(new WebImage(Uri.parse(videoImageUrl)));
            }
            // The URL serves as the content id, and the duration is multiplied by 1000, so it is
            // taken as seconds and given to Cast in milliseconds.
            return new MediaInfo.Builder(videoUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType(mimeType)
                    .setMetadata(mediaMetadata)
                    .setStreamDuration(videoDuration * 1000).build();
        } catch (Exception e) {
            Log.e("Can't build media info", e.getMessage());
            // Null tells loadRemoteMedia to skip this video.
            return null;
        }
    }

    /**
     * Points castSession at each session that starts or resumes and refreshes the options menu so
     * menu items can reflect the new state.
     */
    private class SessionManagerListenerImpl extends ChromeCastSessionManagerListener {

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            invalidateOptionsMenu();
            if (session instanceof CastSession) {
                castSession = (CastSession) session;
            }
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            invalidateOptionsMenu();
            if (session instanceof CastSession) {
                castSession = (CastSession) session;
            }
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            // castSession keeps its value here; what happens on end is left to the subclass hook.
            onCastSessionEnded();
        }
    }
}
