/*
 * Subscription carries a billing subscription record: identifiers, status, period and trial times,
 * quantity and fee or tax percentages, plus a nested Discount and Plan. It is a mutable holder
 * whose getters and setters pass values through unchanged, and it implements Parcelable so it can
 * be passed between Android components. writeToParcel and the Parcel constructor must list fields
 * in the same order, and that order differs from the public constructor's parameter order, which
 * matters only to direct callers.
 */
package com.veltarel.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Subscription implements Parcelable {

    /**
     * Held as text rather than parsed types, including the cancel flag, quantity and percentages;
     * callers that need a boolean or number must convert and handle null or malformed text
     * themselves.
     */
    private String mId, mObject, mStatus, mCustomer,
            mCancelAtPeriodEnd, mQuantity, mAppFeePercent,
            mTaxPercent, mEndedAt, mCancelledAt;

    /**
     * Time values kept as long, unlike mEndedAt and mCancelledAt, which are strings; code
     * comparing times must read the two groups differently.
     */
    private long mStart, mCurrentPeriodStart,
            mCurrentPeriodEnd, mTrialStart, mTrialEnd;

    /**
     * Discount and Plan must be Parcelable for writeToParcel; either may be null, since
     * writeParcelable and readParcelable carry a null through.
     */
    private Discount mDiscount;

    private Plan mPlan;

    /**
     * Takes every field in one call; adjacent long parameters such as currentPeriodStart and
     * currentPeriodEnd, or trialStart and trialEnd, can be swapped by a caller without a compile
     * error.
     */
    public Subscription(String id, String object, long start, String status,
                        String customer, String cancelAtPeriodEnd,
                        long currentPeriodStart, long currentPeriodEnd,
                        String endedAt,
                        long trialStart, long trialEnd,
                        String cancelledAt, String quantity,
                        String appFeePercent, Discount discount,
                        String taxPercent, Plan plan) {

        this.mId = id;
        this.mObject = object;
        this.mStart = start;
        this.mStatus = status;
        this.mCustomer = customer;
        this.mCancelAtPeriodEnd = cancelAtPeriodEnd;
        this.mCurrentPeriodStart = currentPeriodStart;
        this.mCurrentPeriodEnd = currentPeriodEnd;
        this.mEndedAt = endedAt;
        this.mTrialStart = trialStart;
        this.mTrialEnd = trialEnd;
        this.mCancelledAt = cancelledAt;
        this.mQuantity = quantity;
        this.mAppFeePercent = appFeePercent;
        this.mDiscount = discount;
        this.mTaxPercent = taxPercent;
        this.mPlan = plan;

    }

    public String getId() {
        return mId;
    }

    /**
     * Setters replace values without checks; the object is mutable, so a Subscription shared
     * between holders shows every change to all of them.
     */
    public void setId(String id) {
        this.mId = id;
    }

    public String getObject() {
        return mObject;
    }

    public void setObject(String object) {
        this.mObject = object;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getCustomer() {
        return mCustomer;
    }

    public void setCustomer(String customer) {
        this.mCustomer = customer;
    }

    public String getCancelAtPeriodEnd() {
        return mCancelAtPeriodEnd;
    }

    public void setCancelAtPeriodEnd(String cancelAtPeriodEnd) {
        this.mCancelAtPeriodEnd = cancelAtPeriodEnd;
    }

    public long getStart() {
        return mStart;
    }

    public void setStart(long start) {
        this.mStart = start;
    }

    public long getCurrentPeriodStart() {
        return mCurrentPeriodStart;
    }

    public void setCurrentPeriodStart(long currentPeriodStart) {
        this.mCurrentPeriodStart = currentPeriodStart;
    }

    public long getCurrentPeriodEnd() {
        return mCurrentPeriodEnd;
    }

    public void setCurrentPeriodEnd(long currentPeriodEnd) {
        this.mCurrentPeriodEnd = currentPeriodEnd;
    }

    public long getTrialStart() {
        return mTrialStart;
    }

    public void setTrialStart(long trialStart) {
        this.mTrialStart = trialStart;
    }

    public long getTrialEnd() {
        return mTrialEnd;
    }

    public void setTrialEnd(long trialEnd) {
        this.mTrialEnd = trialEnd;
    }

    public String getEndedAt() {
        return mEndedAt;
    }

    public void setEndedAt(String endedAt) {
        this.mEndedAt = endedAt;
    }

    public String getCancelledAt() {
        return mCancelledAt;
    }

    public void setCancelledAt(String cancelledAt) {
        this.mCancelledAt = cancelledAt;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public void setQuantity(String quantity) {
        this.mQuantity = quantity;
    }

    public String getAppFeePercent() {
        return mAppFeePercent;
    }

    public void setAppFeePercent(String appFeePercent) {
        this.mAppFeePercent = appFeePercent;
    }

    public Discount getDiscount() {
        return mDiscount;
    }

    public void setDiscount(Discount discount) {
        this.mDiscount = discount;
    }

    public String getTaxPercent() {
        return mTaxPercent;
    }

    public void setTaxPercent(String taxPercent) {
        this.mTaxPercent = taxPercent;
    }

    public Plan getPlan() {
        return mPlan;
    }

    public void setPlan(Plan plan) {
        this.mPlan = plan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is strings, longs, more strings, then Discount, tax percent, Plan; the Parcel
        // constructor reads in exactly this order, and moving one line in only one of them shifts
        // every later value onto the wrong field.
        dest.writeString(this.mId);
        dest.writeString(this.mObject);
        dest.writeString(this.mStatus);
        dest.writeString(this.mCustomer);
        dest.writeString(this.mCancelAtPeriodEnd);
        dest.writeLong(this.mStart);
        dest.writeLong(this.mCurrentPeriodStart);
        dest.writeLong(this.mCurrentPeriodEnd);
        dest.writeLong(this.mTrialStart);
        dest.writeLong(this.mTrialEnd);
        dest.writeString(this.mEndedAt);
        dest.writeString(this.mCancelledAt);
        dest.writeString(this.mQuantity);
        dest.writeString(this.mAppFeePercent);
        // Flags 0 passes no write flags; a null Discount is written as a null marker and read back
        // as null.
        dest.writeParcelable(this.mDiscount, 0);
        dest.writeString(this.mTaxPercent);
        dest.writeParcelable(this.mPlan, 0);
    }

    protected Subscription(Parcel in) {
        this.mId = in.readString();
        this.mObject = in.readString();
        this.mStatus = in.readString();
        this.mCustomer = in.readString();
        this.mCancelAtPeriodEnd = in.readString();
        this.mStart = in.readLong();
        this.mCurrentPeriodStart = in.readLong();
        this.mCurrentPeriodEnd = in.readLong();
        this.mTrialStart = in.readLong();
        this.mTrialEnd = in.readLong();
        this.mEndedAt = in.readString();
        this.mCancelledAt = in.readString();
        this.mQuantity = in.readString();
        this.mAppFeePercent = in.readString();
        // Each nested object is read with its own class's loader so the Parcel can find that
        // class's CREATOR.
        this.mDiscount = in.readParcelable(Discount.class.getClassLoader());
        this.mTaxPercent = in.readString();
        this.mPlan = in.readParcelable(Plan.class.getClassLoader());
    }

    /**
     * Used by Android to rebuild Subscription objects and arrays from a Parcel; createFromParcel
     * relies on the Parcel constructor's read order.
     */
    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel source) {
            return new Subscription(source);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
