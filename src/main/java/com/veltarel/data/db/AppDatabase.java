package com.veltarel.data.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.veltarel.api.models.Stream;
import com.veltarel.data.db.dao.AnalyticsEventDao;
import com.veltarel.data.db.dao.DownloadDao;
import com.veltarel.data.db.dao.DownloadDao_Impl;
import com.veltarel.data.db.dao.StreamDao;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.data.db.entity.VideoEntity;

/**
 * The app's database: downloaded videos with their streams, and the analytics events waiting
 * to be sent.
 */
@Database(entities = {VideoEntity.class, Stream.class, AnalyticsEvent.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public static final String NAME = "veltarel.db";

    private volatile DownloadDao downloadDao;

    /**
     * The downloads DAO is written by hand (DownloadDao_Impl), so it is made here rather than by Room.
     */
    public DownloadDao downloadDao() {
        if (downloadDao == null) {
            synchronized (this) {
                if (downloadDao == null) {
                    downloadDao = new DownloadDao_Impl(this);
                }
            }
        }
        return downloadDao;
    }

    public abstract StreamDao streamDao();

    public abstract AnalyticsEventDao eventDao();
}
