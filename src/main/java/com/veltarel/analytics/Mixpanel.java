package com.veltarel.analytics;

import android.content.Context;
import android.util.Log;

import com.veltarel.config.Settings;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends events to the Mixpanel library. Until init has run, every method except flush returns
 * without doing anything.
 */
public class Mixpanel implements Analytics.Tracker {

    private MixpanelAPI mixpanel;

    @Override
    public void init(Context context, Settings settings) {
        // The project token comes from the settings, so its value decides which Mixpanel project
        // gets the events.
        mixpanel = MixpanelAPI.getInstance(context, settings.getMixpanelToken());
    }

    /**
     * Send request to analytics
     *
     * @param userId identification number of the user
     */
    public void identifyUser(String userId) {
        if (mixpanel == null) {
            return;
        }
        JSONObject props = new JSONObject();

        try {
            props.put("user_id", userId);
            // Registered as a super property, so user_id is attached to every later event tracked
            // by this instance rather than sent as its own event.
            mixpanel.registerSuperProperties(props);
        } catch (JSONException ex) {
            // On failure the user id is not attached to later events; the log call uses the
            // message as its tag.
            Log.e("Can't add user_id", ex.getMessage());
        }
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     */
    public void play(int videoId) {
        if (mixpanel == null) {
            return;
        }

        JSONObject props = new JSONObject();
        try {
            props.put("videoId", videoId);
            // The event names used here ("Play", "download_start" and so on) differ from the
            // ACTION_ names used for Facebook, so the two systems record different names.
            mixpanel.track("Play", props);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     */
    public void pause(int videoId) {
        if (mixpanel == null) {
            return;
        }

        JSONObject props = new JSONObject();
        try {
            props.put("videoId", videoId);
            mixpanel.track("Pause", props);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     */
    public void stop(int videoId) {
        if (mixpanel == null) {
            return;
        }

        JSONObject props = new JSONObject();
        try {
            props.put("videoId", videoId);
            mixpanel.track("Stop", props);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     */
    public void downloadStart(int videoId) {
        if (mixpanel == null) {
            return;
        }

        JSONObject props = new JSONObject();
        try {
            props.put("videoId", videoId);
            mixpanel.track("download_start", props);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     */
    public void downloadComplete(int videoId) {
        if (mixpanel == null) {
            return;
        }

        JSONObject props = new JSONObject();
        try {
            props.put("videoId", videoId);
            mixpanel.track("download_complete", props);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     */
    public void downloadDelete(int videoId) {
        if (mixpanel == null) {
            return;
        }

        JSONObject props = new JSONObject();
        try {
            props.put("videoId", videoId);
            mixpanel.track("download_delete", props);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     * @param rate    play-through rate
     */
    public void playthrough(int videoId, int rate) {
        if (mixpanel == null) {
            return;
        }

        JSONObject props = new JSONObject();
        try {
            props.put("videoId", videoId);
            props.put("rate", rate);
            mixpanel.track("Playthrough", props);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Send request to analytics
     *
     * @param videoId video identification number
     * @param duration duration
     */
    public void duration(int videoId, int duration) {
        if (mixpanel == null) {
            return;
        }

        JSONObject props = new JSONObject();
        try {
            props.put("videoId", videoId);
            props.put("duration", duration);
            mixpanel.track("Duration", props);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends all information to the server.
     */
    public void flush() {
        mixpanel.flush();
    }
}
