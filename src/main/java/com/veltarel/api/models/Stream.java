/*
 * Stream stores one playable rendition of a video: its link, quality label and pixel size, tied to
 * a video through videoId. Room persists it in the streams table keyed by id, and Parcelable lets
 * it pass between Android components. The public constructor serves both direct callers and Room,
 * while the Parcel constructor is marked ignored so Room does not pick it.
 */
package com.veltarel.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "streams")
public class Stream implements Parcelable {

    /**
     * Labels meant for the quality field; nothing in this class restricts quality to these two
     * values.
     */
    public static final String QUALITY_HD = "hd";
    public static final String QUALITY_SD = "sd";

    /**
     * Stored in column video_id; the other fields take their own names as column names.
     */
    @ColumnInfo(name = "video_id")
    private final int videoId;
    @PrimaryKey
    @NonNull
    private final String id;
    private final String link, quality;

    private final int width, height;

    public Stream(String id, int videoId,
                  String quality, String link,
                  int width, int height) {
        this.id = id;
        this.videoId = videoId;

        this.quality = quality;
        this.link = link;

        this.width = width;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getQuality() {
        return quality;
    }

    public String getLink() {
        return link;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor exactly, since a Parcel
        // stores values by position without names.
        dest.writeString(this.id);
        dest.writeInt(this.videoId);
        dest.writeString(this.quality);
        dest.writeString(this.link);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    @Ignore
    protected Stream(Parcel in) {
        this.id = in.readString();
        this.videoId = in.readInt();
        this.quality = in.readString();
        this.link = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<Stream> CREATOR = new Parcelable.Creator<Stream>() {
        @Override
        public Stream createFromParcel(Parcel source) {
            return new Stream(source);
        }

        @Override
        public Stream[] newArray(int size) {
            return new Stream[size];
        }
    };
}
