/*
 * Reads and writes downloaded videos: rows go in as VideoEntity, and statuses change either by
 * video id or by DownloadManager id. Videos come back as Video objects, singly, by status, or as
 * observable lists and an observable count.
 */
package com.veltarel.data.db.dao;

import androidx.lifecycle.LiveData;

import com.veltarel.api.models.Video;
import com.veltarel.data.db.entity.VideoEntity;

import java.util.List;

/**
 * Downloaded videos. The status is 1 while downloading, 2 when downloaded and 3 when removed.
 * Implemented by DownloadDao_Impl.
 */
public interface DownloadDao {

    void insert(VideoEntity videoEntity);

    void update(int id, int status);

    void updateStatusPreviewPicture(long id, int status);

    void updateByDownloadId(long id, int status);

    void updateByDownloadId(long id, int status, String file);

    void remove(int id);

    Video get(int id);

    Video getByDownloadId(long downloadId);

    Video getVideoByDownloadId(long downloadId);

    LiveData<List<Video>> getObserver(List<Integer> ids);

    LiveData<List<Video>> getObserver();

    List<Video> getVideosByStatus(int status);

    LiveData<Integer> observeCount();
}
