/*
 * Holds a plan's id, interval, name, currency, object type, creation time, amount, interval count,
 * trial days and a live-mode flag, with a copy constructor and Parcel support. Each field is a
 * primitive or a String, so the field-by-field copy gives an independent object.
 */
package com.veltarel.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Plan implements Parcelable {

    private String mId;
    private String mInterval;
    private String mName;
    private String mCurrency;
    private String mObject;
    private long mCreated;
    private int mAmount;
    private int mIntervalCount;
    private int mTrialPeriodDays;
    private boolean mLivemode;

    /**
     * The argument order differs from the field declarations: livemode comes right after created
     * and before the three ints, which matches the parcel order rather than the declarations.
     */
    public Plan(String mId, String mInterval, String mName, String mCurrency, String mObject, long mCreated, boolean mLivemode, int mAmount, int mIntervalCount, int mTrialPeriodDays) {
        this.mId = mId;
        this.mInterval = mInterval;
        this.mName = mName;
        this.mCurrency = mCurrency;
        this.mObject = mObject;
        this.mCreated = mCreated;
        this.mLivemode = mLivemode;
        this.mAmount = mAmount;
        this.mIntervalCount = mIntervalCount;
        this.mTrialPeriodDays = mTrialPeriodDays;
    }

    /**
     * Copies through the getters, so a null plan throws NullPointerException at the first call.
     * Later setters on either copy don't affect the other.
     */
    public Plan(Plan plan) {
        this.mId = plan.getId();
        this.mInterval = plan.getInterval();
        this.mName = plan.getName();
        this.mCurrency = plan.getCurrency();
        this.mObject = plan.getObject();
        this.mCreated = plan.getCreated();
        this.mLivemode = plan.isLivemode();
        this.mAmount = plan.getAmount();
        this.mIntervalCount = plan.getIntervalCount();
        this.mTrialPeriodDays = plan.getTrialPeriodDays();
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getInterval() {
        return mInterval;
    }

    public void setInterval(String mInterval) {
        this.mInterval = mInterval;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String mCurrency) {
        this.mCurrency = mCurrency;
    }

    public String getObject() {
        return mObject;
    }

    public void setObject(String mObject) {
        this.mObject = mObject;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long mCreated) {
        this.mCreated = mCreated;
    }

    public int getAmount() {
        return mAmount;
    }

    public void setAmount(int mAmount) {
        this.mAmount = mAmount;
    }

    public int getIntervalCount() {
        return mIntervalCount;
    }

    public void setIntervalCount(int mIntervalCount) {
        this.mIntervalCount = mIntervalCount;
    }

    public int getTrialPeriodDays() {
        return mTrialPeriodDays;
    }

    public void setTrialPeriodDays(int mTrialPeriodDays) {
        this.mTrialPeriodDays = mTrialPeriodDays;
    }

    public boolean isLivemode() {
        return mLivemode;
    }

    public void setLivemode(boolean mLivemode) {
        this.mLivemode = mLivemode;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes five strings, then the long created, then livemode as one byte, then the three
        // ints. The Parcel constructor must read in this exact order.
        dest.writeString(this.mId);
        dest.writeString(this.mInterval);
        dest.writeString(this.mName);
        dest.writeString(this.mCurrency);
        dest.writeString(this.mObject);
        dest.writeLong(this.mCreated);
        // True is written as 1 and false as 0; reading accepts any nonzero byte as true.
        dest.writeByte(this.mLivemode ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mAmount);
        dest.writeInt(this.mIntervalCount);
        dest.writeInt(this.mTrialPeriodDays);
    }

    /**
     * A mismatch with writeToParcel would not fail loudly. For example, swapping the amount and
     * interval-count reads would silently exchange their values.
     */
    protected Plan(Parcel in) {
        this.mId = in.readString();
        this.mInterval = in.readString();
        this.mName = in.readString();
        this.mCurrency = in.readString();
        this.mObject = in.readString();
        this.mCreated = in.readLong();
        this.mLivemode = in.readByte() != 0;
        this.mAmount = in.readInt();
        this.mIntervalCount = in.readInt();
        this.mTrialPeriodDays = in.readInt();
    }

    /**
     * Android finds this field by name. newArray lets it build Plan[] arrays when unparceling
     * typed arrays.
     */
    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel source) {
            return new Plan(source);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };
}
