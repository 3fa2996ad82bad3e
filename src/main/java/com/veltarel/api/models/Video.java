/*
 * Video holds one playable item's remote data (name, image, description, stream link, streams
 * list, featured background) together with local download state (status, file paths, download
 * ids). One constructor rebuilds a video whose download state is already known, the other builds
 * one from remote data and derives status from isDownloadable, and copyRemoteData uses the second
 * to drop download state. Gson can fill it, with featured_background mapped by annotation, and
 * Parcelable carries every field between Android components in a fixed order shared by
 * writeToParcel and the Parcel constructor.
 */
package com.veltarel.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Video implements Parcelable {

    /**
     * Values for status; setStatus accepts any int, so keeping status within 0 to 4 rests on
     * callers.
     */
    public static final int STATUS_EMPTY = 0;
    public static final int STATUS_PROGRESS = 1;
    public static final int STATUS_DOWNLOADED = 2;
    public static final int STATUS_REMOVING = 3;
    public static final int STATUS_DOWNLOAD_DISABLED = 4;

    private int id;
    private String imageUrl;
    private String description;
    private String name;
    private boolean isFavorite;
    /**
     * A single link string kept beside the streams list; the two are set independently and nothing
     * keeps them consistent.
     */
    private String stream;
    private int length;
    /**
     * imageUrl, stream, playbackPosition, duration, contentType and featuredBackground have no
     * setters, so within this class they change only through a constructor or a Parcel.
     */
    private long playbackPosition;

    private int status;
    private String file;
    private String filePreviewPicture;
    private int statusPreviewPicture;
    private boolean isDownloadable;
    /**
     * The first constructor sets downloadId but leaves downloadIdPreviewPicture at 0; the
     * remote-data constructor leaves both at 0.
     */
    private long downloadId;
    private long downloadIdPreviewPicture;

    private int duration;
    /**
     * Null after the first constructor, which takes no list; writeToParcel and the Parcel
     * constructor carry a null list through as null.
     */
    private List<Stream> streams;
    private String contentType;

    /**
     * Gson reads this from the JSON key featured_background; other fields use their own names as
     * keys.
     */
    @SerializedName("featured_background")
    private String featuredBackground;

    // The name of series to which this video belong. Nullable.
    private String seriesName;

    /**
     * Restores a video with download state; it leaves streams null, isDownloadable false,
     * downloadIdPreviewPicture 0 and seriesName null, so a caller needing those must set them
     * afterwards.
     */
    public Video(int id, int status, String imageUrl, String description,
                 String name, String stream,
                 String file, String filePreviewPicture,
                 int statusPreviewPicture, boolean isFavorite, int length,
                 long playbackPosition, long downloadId,
                 int duration, String contentType, String featuredBackground) {

        this.id = id;
        this.status = status;
        this.imageUrl = imageUrl;
        this.description = description;
        this.name = name;
        this.stream = stream;
        this.file = file;
        this.filePreviewPicture = filePreviewPicture;
        this.statusPreviewPicture = statusPreviewPicture;
        this.isFavorite = isFavorite;
        this.length = length;
        this.playbackPosition = playbackPosition;
        this.downloadId = downloadId;
        this.duration = duration;
        this.contentType = contentType;
        this.featuredBackground = featuredBackground;
    }

    public Video(int id, String imageUrl, String description,
                 String name, String stream, boolean isFavorite, int length,
                 long playbackPosition, int duration, String contentType,
                 List<Stream> streams, String featuredBackground, boolean isDownloadable) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.description = description;
        this.name = name;
        this.stream = stream;
        this.isFavorite = isFavorite;
        this.length = length;
        this.playbackPosition = playbackPosition;
        this.duration = duration;
        this.contentType = contentType;
        this.streams = streams;
        this.featuredBackground = featuredBackground;
        this.isDownloadable = isDownloadable;
        // Status is derived, not passed: isDownloadable true gives STATUS_EMPTY (0), false gives
        // STATUS_DOWNLOAD_DISABLED (4); file, preview fields and download ids stay at null or 0.
        this.status = isDownloadable ? Video.STATUS_EMPTY : Video.STATUS_DOWNLOAD_DISABLED;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getStream() {
        return stream;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public long getPlaybackPosition() {
        return playbackPosition;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFilePreviewPicture() {
        return filePreviewPicture;
    }

    public void setFilePreviewPicture(String filePreviewPicture) {
        this.filePreviewPicture = filePreviewPicture;
    }

    public int getStatusPreviewPicture() {
        return statusPreviewPicture;
    }

    public void setStatusPreviewPicture(int statusPreviewPicture) {
        this.statusPreviewPicture = statusPreviewPicture;
    }

    public boolean isDownloadable() {
        return isDownloadable;
    }

    public void setDownloadable(boolean downloadable) {
        // Changes only the flag; status is not recomputed, so a video built with isDownloadable
        // false keeps STATUS_DOWNLOAD_DISABLED after this call until setStatus is used.
        isDownloadable = downloadable;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getDownloadIdPreviewPicture() {
        return downloadIdPreviewPicture;
    }

    public void setDownloadIdPreviewPicture(long downloadIdPreviewPicture) {
        this.downloadIdPreviewPicture = downloadIdPreviewPicture;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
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

    /**
     * A new video with this one's remote data and series name and none of its download state, so
     * that state can be put on it without changing this one.
     */
    public Video copyRemoteData() {
        // Going through the remote-data constructor makes the copy's status follow isDownloadable;
        // the streams list is passed as the same reference, so changing its contents through
        // either video shows in both.
        Video copy = new Video(id, imageUrl, description, name, stream, isFavorite, length,
                playbackPosition, duration, contentType, streams, featuredBackground, isDownloadable);
        // seriesName is not a constructor parameter, so it is set separately here or the copy
        // would lose it.
        copy.setSeriesName(seriesName);
        return copy;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the reads in the Parcel constructor one for one; adding a field
        // means adding it at the same place in both.
        dest.writeInt(this.id);
        dest.writeInt(this.status);
        dest.writeString(this.imageUrl);
        dest.writeString(this.description);
        dest.writeString(this.name);
        dest.writeString(this.stream);
        dest.writeString(this.file);
        dest.writeString(this.filePreviewPicture);
        dest.writeInt(this.statusPreviewPicture);
        // Booleans go as one byte, 1 for true and 0 for false; the reader treats any nonzero byte
        // as true.
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeInt(this.length);
        dest.writeLong(this.playbackPosition);
        dest.writeLong(this.downloadId);
        dest.writeLong(this.downloadIdPreviewPicture);
        dest.writeInt(this.duration);
        dest.writeString(this.contentType);
        // Streams are written with writeTypedList and read with Stream.CREATOR, so each element
        // uses Stream's own parcel order.
        dest.writeTypedList(this.streams);
        dest.writeString(this.featuredBackground);
        // Unlike the first constructor, the parcel path keeps seriesName and isDownloadable.
        dest.writeString(this.seriesName);
        dest.writeByte(this.isDownloadable ? (byte) 1 : (byte) 0);
    }

    protected Video(Parcel in) {
        this.id = in.readInt();
        this.status = in.readInt();
        this.imageUrl = in.readString();
        this.description = in.readString();
        this.name = in.readString();
        this.stream = in.readString();
        this.file = in.readString();
        this.filePreviewPicture = in.readString();
        this.statusPreviewPicture = in.readInt();
        this.isFavorite = in.readByte() != 0;
        this.length = in.readInt();
        this.playbackPosition = in.readLong();
        this.downloadId = in.readLong();
        this.downloadIdPreviewPicture = in.readLong();
        this.duration = in.readInt();
        this.contentType = in.readString();
        this.streams = in.createTypedArrayList(Stream.CREATOR);
        this.featuredBackground = in.readString();
        this.seriesName = in.readString();
        this.isDownloadable = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild a Video from a Parcel by delegating to the Parcel constructor.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
