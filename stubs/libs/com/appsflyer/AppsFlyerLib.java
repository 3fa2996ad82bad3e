// Stand-in for the AppsFlyer SDK (not available here): a small working replacement with only the
// members the app calls.
package com.appsflyer;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tracks events into memory ({@link #RECORDED_EVENTS}); nothing is sent anywhere. */
public class AppsFlyerLib {

    /** One tracked event: its name and a copy of its values. */
    public static final class RecordedEvent {
        public final String name;
        public final Map<String, Object> values;

        RecordedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    /** Every event tracked, in order, for tests to read (and clear). */
    public static final List<RecordedEvent> RECORDED_EVENTS = new CopyOnWriteArrayList<>();

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> copy = eventValues == null
                ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(eventValues));
        RECORDED_EVENTS.add(new RecordedEvent(eventName, copy));
    }
}
