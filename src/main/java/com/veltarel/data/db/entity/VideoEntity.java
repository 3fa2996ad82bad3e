/*
 * Immutable row of the downloads table. from copies a Video into it, and Room fills the same
 * fields through the constructor, whose parameter names match the fields. Nothing changes after
 * construction, so a changed video means a new entity or an update through DownloadDao.
 */
package com.veltarel.data.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.veltarel.api.models.Video;

/**
 * A downloaded (or downloading) video, one row of the downloads table that DownloadDao_Impl
 * reads and writes. Its streams are stored in the streams table.
 */
@Entity(tableName = "downloads")
public class VideoEntity {
    /**
     * Primary key taken from the video's own id rather than generated, so the table holds at most
     * one row per video.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    private final int id;

    /**
     * Copied from Video.getStatus by from. It takes the values listed on DownloadDao, and
     * DownloadDao.update changes it by id.
     */
    @ColumnInfo(name = "status")
    private final int status;

    @ColumnInfo(name = "image_url")
    private final String imageUrl;

    @ColumnInfo(name = "description")
    private final String description;

    @ColumnInfo(name = "name")
    private final String name;

    /**
     * Remote stream URL. ContentLoader parses it into the DownloadManager request and refuses to
     * start when it is empty.
     */
    @ColumnInfo(name = "stream")
    private final String stream;

    /**
     * Absolute path of the local video file, which ContentLoader puts in a folder of its own under
     * the external files dir.
     */
    @ColumnInfo(name = "file")
    private final String file;

    /**
     * Path of the local preview picture. ContentLoader sets it only when the video has an image
     * URL; otherwise it keeps whatever the Video carried.
     */
    @ColumnInfo(name = "file_preview_picture")
    private final String filePreviewPicture;

    /**
     * Status of the preview picture, kept apart from the video's because the picture is its own
     * DownloadManager request and can end separately. DownloadDao.updateStatusPreviewPicture
     * changes it.
     */
    @ColumnInfo(name = "status_preview_picture")
    private final int statusPreviewPicture;

    @ColumnInfo(name = "is_favorite")
    private final boolean favorite;

    @ColumnInfo(name = "length")
    private final int length;

    @ColumnInfo(name = "playback_position")
    private final long playbackPosition;

    /**
     * Id returned by DownloadManager.enqueue for the video. getByDownloadId and updateByDownloadId
     * look rows up by it, which ties a DownloadManager download back to its row.
     */
    @ColumnInfo(name = "download_id")
    private final long downloadId;

    @ColumnInfo(name = "is_downloadable")
    private final boolean downloadable;

    /**
     * DownloadManager id of the preview picture request. ContentLoader sets it only when there is
     * an image URL to fetch.
     */
    @ColumnInfo(name = "download_id_preview_picture")
    private final long downloadIdPreviewPicture;

    @ColumnInfo(name = "duration")
    private final int duration;

    @ColumnInfo(name = "content_type")
    private final String contentType;

    @ColumnInfo(name = "featured_background")
    private final String featuredBackground;

    public VideoEntity(int id,
                       int status,
                       String imageUrl,
                       String description,
                       String name,
                       String stream,
                       String file,
                       String filePreviewPicture,
                       int statusPreviewPicture,
                       boolean favorite,
                       int length,
                       long playbackPosition,
                       long downloadId,
                       boolean downloadable,
                       long downloadIdPreviewPicture,
                       int duration,
                       String contentType,
                       String featuredBackground) {
        this.id = id;
        this.status = status;
        this.imageUrl = imageUrl;
        this.description = description;
        this.name = name;
        this.stream = stream;
        this.file = file;
        this.filePreviewPicture = filePreviewPicture;
        this.statusPreviewPicture = statusPreviewPicture;
        this.favorite = favorite;
        this.length = length;
        this.playbackPosition = playbackPosition;
        this.downloadId = downloadId;
        this.downloadable = downloadable;
        this.downloadIdPreviewPicture = downloadIdPreviewPicture;
        this.duration = duration;
        this.contentType = contentType;
        this.featuredBackground = featuredBackground;
    }

    /**
     * Copies every Video field one by one. The arguments are matched to constructor parameters by
     * position, not by name, so a new column needs a field, a parameter and an argument here, all
     * in the same place in the order. Values such as the favorite flag and the playback position
     * are taken as the Video holds them at the time of the call.
     */
    public static VideoEntity from(Video video) {
        return new VideoEntity(video.getId(), video.getStatus(), video.getImageUrl(), video.getDescription(),
                video.getName(), video.getStream(), video.getFile(), video.getFilePreviewPicture(),
                video.getStatusPreviewPicture(), video.isFavorite(), video.getLength(),
                video.getPlaybackPosition(), video.getDownloadId(), video.isDownloadable(),
                video.getDownloadIdPreviewPicture(), video.getDuration(), video.getContentType(),
                video.getFeaturedBackground());
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getStream() {
        return stream;
    }

    public String getFile() {
        return file;
    }

    public String getFilePreviewPicture() {
        return filePreviewPicture;
    }

    public int getStatusPreviewPicture() {
        return statusPreviewPicture;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getLength() {
        return length;
    }

    public long getPlaybackPosition() {
        return playbackPosition;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public long getDownloadIdPreviewPicture() {
        return downloadIdPreviewPicture;
    }

    public int getDuration() {
        return duration;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFeaturedBackground() {
        return featuredBackground;
    }
}
