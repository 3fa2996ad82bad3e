/*
 * Groups subscription, object and customer strings, a long start, a string end and a nested
 * Coupon, and can be carried in a Parcel. The Coupon is parcelled inline with writeParcelable, so
 * unparceling relies on Coupon's CREATOR and class loader.
 */
package com.veltarel.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Discount implements Parcelable {

    private String mSubscription;
    private long mStart;
    private String mObject;
    private String mCustomer;
    private Coupon mCoupon;
    /**
     * Unlike mStart, the end value is held and parcelled as a String, so a null end survives the
     * round trip.
     */
    private String mEnd;

    public Discount(String mSubscription, long mStart, String mObject, String mCustomer, Coupon mCoupon, String mEnd) {
        this.mSubscription = mSubscription;
        this.mStart = mStart;
        this.mObject = mObject;
        this.mCustomer = mCustomer;
        this.mCoupon = mCoupon;
        this.mEnd = mEnd;
    }

    public String getSubscription() {
        return mSubscription;
    }

    public void setSubscription(String mSubscription) {
        this.mSubscription = mSubscription;
    }

    public long getStart() {
        return mStart;
    }

    public void setStart(long mStart) {
        this.mStart = mStart;
    }

    public String getObject() {
        return mObject;
    }

    public void setObject(String mObject) {
        this.mObject = mObject;
    }

    public String getCustomer() {
        return mCustomer;
    }

    public void setCustomer(String mCustomer) {
        this.mCustomer = mCustomer;
    }

    public Coupon getCoupon() {
        return mCoupon;
    }

    public void setCoupon(Coupon mCoupon) {
        this.mCoupon = mCoupon;
    }

    public String getEnd() {
        return mEnd;
    }

    public void setEnd(String mEnd) {
        this.mEnd = mEnd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mSubscription);
        dest.writeLong(this.mStart);
        dest.writeString(this.mObject);
        dest.writeString(this.mCustomer);
        // writeParcelable stores Coupon's class name followed by its fields. A null coupon is
        // written as a null marker and read back as null.
        dest.writeParcelable(this.mCoupon, 0);
        dest.writeString(this.mEnd);
    }

    protected Discount(Parcel in) {
        this.mSubscription = in.readString();
        this.mStart = in.readLong();
        this.mObject = in.readString();
        this.mCustomer = in.readString();
        // Coupon's class loader is passed so the class name written above can be resolved. The
        // position of this read matches writeToParcel exactly.
        this.mCoupon = in.readParcelable(Coupon.class.getClassLoader());
        this.mEnd = in.readString();
    }

    /**
     * Android needs this to unparcel a Discount, whether the Discount stands alone or is nested in
     * another parcelable.
     */
    public static final Parcelable.Creator<Discount> CREATOR = new Parcelable.Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel source) {
            return new Discount(source);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };
}
