// Stand-in for the Facebook SDK's app events logger (not available here): a small working
// replacement with only the members the app calls.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Logs app events into memory ({@link #RECORDED_EVENTS}); nothing is sent anywhere. */
public class AppEventsLogger {

    /** One logged event: its name and a copy of its parameters (null when logged without). */
    public static final class RecordedEvent {
        public final String name;
        public final Bundle params;

        RecordedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    /** Every event logged by any logger, in order, for tests to read (and clear). */
    public static final List<RecordedEvent> RECORDED_EVENTS = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        RECORDED_EVENTS.add(new RecordedEvent(eventName, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        RECORDED_EVENTS.add(new RecordedEvent(eventName, parameters == null ? null : new Bundle(parameters)));
    }
}
