// Stand-in for the Mixpanel Android SDK (not available here): a small working replacement with
// only the members the app calls.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks events into memory ({@link #RECORDED_EVENTS}); nothing is sent anywhere. As with a real
 * tracker, the super properties are added to every later event's properties.
 */
public class MixpanelAPI {

    /** One tracked event: the project token, the name, and its properties merged with the super properties. */
    public static final class RecordedEvent {
        public final String token;
        public final String name;
        public final JSONObject properties;

        RecordedEvent(String token, String name, JSONObject properties) {
            this.token = token;
            this.name = name;
            this.properties = properties;
        }
    }

    /** Every event tracked by any instance, in order, for tests to read (and clear). */
    public static final List<RecordedEvent> RECORDED_EVENTS = new CopyOnWriteArrayList<>();

    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    private final String token;
    private final JSONObject superProperties = new JSONObject();
    private int flushCount;

    private MixpanelAPI(String token) {
        this.token = token;
    }

    /** One instance per project token. */
    public static MixpanelAPI getInstance(Context context, String token) {
        synchronized (INSTANCES) {
            MixpanelAPI instance = INSTANCES.get(token);
            if (instance == null) {
                instance = new MixpanelAPI(token);
                INSTANCES.put(token, instance);
            }
            return instance;
        }
    }

    public synchronized void registerSuperProperties(JSONObject superProperties) {
        copyInto(superProperties, this.superProperties);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        copyInto(superProperties, merged);
        copyInto(properties, merged);
        RECORDED_EVENTS.add(new RecordedEvent(token, eventName, merged));
    }

    /** Nothing is queued, so this only counts the calls. */
    public synchronized void flush() {
        flushCount++;
    }

    public synchronized JSONObject getSuperProperties() {
        JSONObject copy = new JSONObject();
        copyInto(superProperties, copy);
        return copy;
    }

    public synchronized int getFlushCount() {
        return flushCount;
    }

    private static void copyInto(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                to.put(key, from.get(key));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
