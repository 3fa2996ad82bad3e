/*
 * Holds one Series record: 17 strings (timestamps, ids, names, image, logo, background), three
 * ints, a float rating and three flags for favorite, playlist and watchlist. The 24-argument
 * constructor and the Parcel constructor both set every field, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.veltarel.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Series implements Parcelable {

    /**
     * Fields in snake_case keep their names as given; the getters expose them in camelCase, for
     * example asset_updated_at through getAssetUpdatedAt.
     */
    private String asset_updated_at;
    private String external_id;
    private String asset_created_at;
    /**
     * imageUrl is camelCase, unlike the asset_* fields. It is written fourth in the parcel, right
     * after asset_created_at.
     */
    private String imageUrl;
    /**
     * episodeCount is a String, not an int, so it is stored and parcelled as text and may be null.
     */
    private String episodeCount;
    private String asset_hosted_at;
    private String updated_at;
    private String asset_status;
    private String description;
    private String name;
    private String asset_type;
    private String original_file_name;
    private String created_at;
    private String embed_code;
    private String displayName;
    /**
     * id is an int, separate from the String external_id; both are carried through the parcel.
     */
    private int id;
    private int popularity;
    private int duration;

    /**
     * The rating is a float and goes through writeFloat and readFloat, so it keeps full float
     * precision across the parcel.
     */
    private float agregated_rating;

    private boolean isFavorite;
    private boolean isInPlaylist;

    private String logo;
    private String background;

    /**
     * isInWatchlist is declared last and is also written last in the parcel, after logo and
     * background.
     */
    private boolean isInWatchlist;

    /**
     * The parameter order is not the field order: the float rating comes before the three ints,
     * and isInPlaylist comes before isFavorite. Same-typed positional arguments would be swapped
     * silently if mixed up; for example, passing the favorite value first stores it as the
     * playlist flag.
     */
    public Series(String asset_updated_at, String external_id, String asset_created_at, String imageUrl, String episodeCount, String asset_hosted_at, String updated_at, String asset_status, String description, String name, String asset_type, String original_file_name, String created_at, String embed_code, String displayName, float agregated_rating, int id, int popularity, int duration, boolean isInPlaylist, boolean isFavorite, String logo, String background, boolean isInWatchlist) {
        this.asset_updated_at = asset_updated_at;
        this.external_id = external_id;
        this.asset_created_at = asset_created_at;
        this.imageUrl = imageUrl;
        this.episodeCount = episodeCount;
        this.asset_hosted_at = asset_hosted_at;
        this.updated_at = updated_at;
        this.asset_status = asset_status;
        this.description = description;
        this.name = name;
        this.asset_type = asset_type;
        this.original_file_name = original_file_name;
        this.created_at = created_at;
        this.embed_code = embed_code;
        this.displayName = displayName;
        this.agregated_rating = agregated_rating;
        this.id = id;
        this.popularity = popularity;
        this.duration = duration;
        this.isInPlaylist = isInPlaylist;
        this.isFavorite = isFavorite;
        this.logo = logo;
        this.background = background;
        this.isInWatchlist = isInWatchlist;
    }

    /**
     * Getters return the field values directly, with nothing derived or defaulted, so a null
     * passed to the constructor or a setter stays null.
     */
    public String getAssetUpdatedAt() {
        return asset_updated_at;
    }

    public void setAssetUpdatedAt(String asset_updated_at) {
        this.asset_updated_at = asset_updated_at;
    }

    public String getExternalId() {
        return external_id;
    }

    public void setExternalId(String external_id) {
        this.external_id = external_id;
    }

    public String getAssetCreatedAt() {
        return asset_created_at;
    }

    public void setAssetCreatedAt(String asset_created_at) {
        this.asset_created_at = asset_created_at;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(String episodeCount) {
        this.episodeCount = episodeCount;
    }

    public String getAssetHostedAt() {
        return asset_hosted_at;
    }

    public void setAssetHostedAt(String asset_hosted_at) {
        this.asset_hosted_at = asset_hosted_at;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getAssetStatus() {
        return asset_status;
    }

    public void setAssetStatus(String asset_status) {
        this.asset_status = asset_status;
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

    public String getAssetType() {
        return asset_type;
    }

    public void setAssetType(String asset_type) {
        this.asset_type = asset_type;
    }

    public String getOriginalFileName() {
        return original_file_name;
    }

    public void setOriginalFileName(String original_file_name) {
        this.original_file_name = original_file_name;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String created_at) {
        this.created_at = created_at;
    }

    public String getEmbedCode() {
        return embed_code;
    }

    public void setEmbedCode(String embed_code) {
        this.embed_code = embed_code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getAgregatedRating() {
        return agregated_rating;
    }

    public void setAgregatedRating(float agregated_rating) {
        this.agregated_rating = agregated_rating;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Setter names differ in style: setIsFavorite and setIsInPlaylist keep the "Is", while
     * setInWatchlist drops it.
     */
    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isInPlaylist() {
        return isInPlaylist;
    }

    public void setIsInPlaylist(boolean isInPlaylist) {
        this.isInPlaylist = isInPlaylist;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public boolean isInWatchlist() {
        return isInWatchlist;
    }

    /**
     * Sets the field read by isInWatchlist; the parcel carries it as the final byte.
     */
    public void setInWatchlist(boolean isInWatchlist) {
        this.isInWatchlist = isInWatchlist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 15 leading strings, then the float rating, the three ints, the playlist and
     * favorite bytes, logo and background, and finally the watchlist byte. This follows the
     * constructor's argument order, not the field declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.asset_updated_at);
        dest.writeString(this.external_id);
        dest.writeString(this.asset_created_at);
        dest.writeString(this.imageUrl);
        dest.writeString(this.episodeCount);
        dest.writeString(this.asset_hosted_at);
        dest.writeString(this.updated_at);
        dest.writeString(this.asset_status);
        dest.writeString(this.description);
        dest.writeString(this.name);
        dest.writeString(this.asset_type);
        dest.writeString(this.original_file_name);
        dest.writeString(this.created_at);
        dest.writeString(this.embed_code);
        dest.writeString(this.displayName);
        dest.writeFloat(this.agregated_rating);
        dest.writeInt(this.id);
        dest.writeInt(this.popularity);
        dest.writeInt(this.duration);
        // Each boolean becomes one byte, 1 for true and 0 for false.
        dest.writeByte(this.isInPlaylist ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        // Logo and background come after the two flag bytes in the stream, so inserting a new
        // field before them shifts every later read.
        dest.writeString(this.logo);
        dest.writeString(this.background);
        dest.writeByte(this.isInWatchlist ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads back in the same sequence as writeToParcel. A misordered pair of readString calls
     * would not throw; it would just put, say, the name into description.
     */
    protected Series(Parcel in) {
        this.asset_updated_at = in.readString();
        this.external_id = in.readString();
        this.asset_created_at = in.readString();
        this.imageUrl = in.readString();
        this.episodeCount = in.readString();
        this.asset_hosted_at = in.readString();
        this.updated_at = in.readString();
        this.asset_status = in.readString();
        this.description = in.readString();
        this.name = in.readString();
        this.asset_type = in.readString();
        this.original_file_name = in.readString();
        this.created_at = in.readString();
        this.embed_code = in.readString();
        this.displayName = in.readString();
        // Both the type and the position must match the write side: the rating is read as a float,
        // before the three ints.
        this.agregated_rating = in.readFloat();
        this.id = in.readInt();
        this.popularity = in.readInt();
        this.duration = in.readInt();
        // Any nonzero byte is read as true, so only 0 gives false.
        this.isInPlaylist = in.readByte() != 0;
        this.isFavorite = in.readByte() != 0;
        this.logo = in.readString();
        this.background = in.readString();
        this.isInWatchlist = in.readByte() != 0;
    }

    /**
     * Android looks up CREATOR by name to rebuild Series objects, for example when a list of
     * Series is unparceled.
     */
    public static final Creator<Series> CREATOR = new Creator<Series>() {
        @Override
        public Series createFromParcel(Parcel source) {
            return new Series(source);
        }

        // newArray lets the framework allocate a Series[] of the requested size before filling it.
        @Override
        public Series[] newArray(int size) {
            return new Series[size];
        }
    };
}
