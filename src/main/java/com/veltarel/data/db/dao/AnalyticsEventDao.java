/*
 * Room DAO for the queued analytics events: rows are inserted one at a time, observed as a list in
 * id order, and deleted in bulk by the ids given.
 */
package com.veltarel.data.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.veltarel.data.db.entity.AnalyticsEvent;

import java.util.List;

@Dao
public interface AnalyticsEventDao {

    @Insert
    void insert(AnalyticsEvent analyticsEvent);

    @Query("DELETE FROM analytics_events WHERE id IN (:ids)")
    void remove(List<Integer> ids);

    @Query("SELECT * FROM analytics_events ORDER BY id")
    LiveData<List<AnalyticsEvent>> getAnalyticsEventLiveData();
}
