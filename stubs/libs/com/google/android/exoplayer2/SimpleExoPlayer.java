// Stand-in for the ExoPlayer 2.9 library (not available here): a small working replacement with
// only the members the app calls.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player whose renderer decodes nothing. prepare() reads the whole stream of the media source's
 * URI (http/https through HttpURLConnection, a file path or file:// URI, or a content:// URI) on a
 * background thread; then, on the main looper, the state goes BUFFERING -> READY, or the listeners
 * get onPlayerError (an ExoPlaybackException made with createForSource), then the state goes IDLE.
 *
 * Timing rule: the media plays at BYTES_PER_SECOND (1000) bytes per second, so the duration in
 * milliseconds equals the stream's length in bytes (a 5000-byte file lasts 5 s). The position
 * advances with SystemClock.uptimeMillis() while READY and playWhenReady, and STATE_ENDED is
 * posted with a Handler on the main looper for the moment the position reaches the duration, so
 * Robolectric's idling/advancing of the main looper drives playback.
 *
 * Listeners are called synchronously for changes made on the main thread (setPlayWhenReady,
 * prepare, seekTo, stop) and through the main looper for load results and the end of playback.
 */
public class SimpleExoPlayer implements ExoPlayer {

    /** The stand-in's playback rate: 1000 bytes of the stream make one second. */
    public static final long BYTES_PER_SECOND = 1000;

    private static final int TIMEOUT_MS = 10000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (isAdvancing() && getCurrentPosition() >= durationMs) {
                setState(STATE_ENDED);
            } else {
                scheduleEnd();
            }
        }
    };

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    /** The position at anchorUptimeMs. */
    private long positionMs;
    private long anchorUptimeMs;
    /** Incremented by prepare/stop/release so that the result of an older load is dropped. */
    private int loadGeneration;
    private boolean released;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        final int generation = ++loadGeneration;
        final Uri uri = mediaSource.getUri();
        durationMs = C.TIME_UNSET;
        positionMs = 0;
        anchorUptimeMs = SystemClock.uptimeMillis();
        setState(STATE_BUFFERING);
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                long length = 0;
                IOException error = null;
                try {
                    length = readLength(uri);
                } catch (IOException e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new IOException(e);
                }
                final long bytes = length;
                final IOException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration) {
                            onLoadFinished(bytes, failure);
                        }
                    }
                });
            }
        }, "StandInExoPlayerLoader");
        loader.setDaemon(true);
        loader.start();
    }

    private void onLoadFinished(long bytes, IOException failure) {
        if (failure != null) {
            ExoPlaybackException error = ExoPlaybackException.createForSource(failure);
            for (EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
            setState(STATE_IDLE);
            return;
        }
        durationMs = bytes * 1000 / BYTES_PER_SECOND;
        positionMs = Math.min(positionMs, durationMs);
        anchorUptimeMs = SystemClock.uptimeMillis();
        setState(STATE_READY);
    }

    private long readLength(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path == null || path.isEmpty()) {
                throw new FileNotFoundException("No file in URI: " + uri);
            }
            try (InputStream in = new FileInputStream(new File(path))) {
                return count(in);
            }
        }
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code + " for " + uri);
                }
                try (InputStream in = connection.getInputStream()) {
                    return count(in);
                }
            } finally {
                connection.disconnect();
            }
        }
        if ("content".equalsIgnoreCase(scheme) || "android.resource".equalsIgnoreCase(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + uri);
            }
            try {
                return count(in);
            } finally {
                in.close();
            }
        }
        throw new IOException("Unsupported URI: " + uri);
    }

    private static long count(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            total += read;
        }
        return total;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        rebase();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        notifyStateChanged();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        long target = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        this.positionMs = target;
        anchorUptimeMs = SystemClock.uptimeMillis();
        if (playbackState == STATE_ENDED && target < durationMs) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
        for (EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    /** There is a single window, so windowIndex is ignored. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        seekTo(positionMs);
    }

    @Override
    public void stop() {
        stop(false);
    }

    @Override
    public void stop(boolean reset) {
        if (released) {
            return;
        }
        loadGeneration++;
        rebase();
        if (reset) {
            positionMs = 0;
            durationMs = C.TIME_UNSET;
        }
        setState(STATE_IDLE);
    }

    /** Frees the player: loads in progress are dropped and no listener is called any more. */
    @Override
    public void release() {
        if (released) {
            return;
        }
        loadGeneration++;
        rebase();
        mainHandler.removeCallbacks(endCheck);
        playbackState = STATE_IDLE;
        listeners.clear();
        released = true;
    }

    @Override
    public long getCurrentPosition() {
        if (!isAdvancing()) {
            return positionMs;
        }
        long position = positionMs + (SystemClock.uptimeMillis() - anchorUptimeMs);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    private boolean isAdvancing() {
        return playbackState == STATE_READY && playWhenReady;
    }

    /** Fixes the current position as the new anchor, before anything changes whether it advances. */
    private void rebase() {
        positionMs = getCurrentPosition();
        anchorUptimeMs = SystemClock.uptimeMillis();
    }

    private void scheduleEnd() {
        mainHandler.removeCallbacks(endCheck);
        if (isAdvancing() && durationMs != C.TIME_UNSET) {
            mainHandler.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void setState(int state) {
        rebase();
        if (state == STATE_ENDED) {
            positionMs = durationMs;
        }
        boolean changed = playbackState != state;
        playbackState = state;
        scheduleEnd();
        if (changed) {
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
