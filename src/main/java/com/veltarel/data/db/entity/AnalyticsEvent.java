/*
 * Room entity for one queued analytics event. The constructor stamps the creation time, and
 * toJSONObject builds the payload from category, action, label and created_at.
 */
package com.veltarel.data.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event waiting in the database until AnalyticsService has sent it.
 */
@Entity(tableName = "analytics_events")
public class AnalyticsEvent {

    /**
     * Left at 0 until Room inserts the row and generates the id. AnalyticsEventDao.remove deletes
     * rows by these ids.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * Stored with the event but left out of toJSONObject, so it travels apart from the payload.
     */
    @ColumnInfo(name = "authorization_token")
    private final String authorizationToken;

    private final String category;

    private final String action;

    private final String label;

    /**
     * Not a constructor parameter, so Room restores the stored value through setCreatedAt. Without
     * the setter, a row read back would carry the time it was read instead of the time it was
     * made.
     */
    @ColumnInfo(name = "created_at")
    private long createdAt;

    public AnalyticsEvent(String authorizationToken, String category, String action, String label) {
        this.authorizationToken = authorizationToken;
        this.category = category;
        this.action = action;
        this.label = label;
        this.createdAt = System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The event as the analytics endpoint takes it; null when it can't be built.
     */
    public JSONObject toJSONObject() {
        // The keys are literals. A null category, action or label makes put drop that key instead
        // of failing, so the payload can lack it.
        try {
            JSONObject json = new JSONObject();
            json.put("category", category);
            json.put("action", action);
            json.put("label", label);
            json.put("created_at", createdAt);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
