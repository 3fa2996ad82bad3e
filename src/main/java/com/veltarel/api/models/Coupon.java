/*
 * Holds one coupon's id, its percent-off and amount-off values (both as strings) and a validity
 * flag, and can be carried in a Parcel. Discount nests it through writeParcelable.
 */
package com.veltarel.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable {

    private String mId;
    private String mPercentOff;
    private String mAmountOff;
    private boolean mValid;

    public Coupon(String mId, String mPercentOff, String mAmountOff, boolean mValid) {
        this.mId = mId;
        this.mPercentOff = mPercentOff;
        this.mAmountOff = mAmountOff;
        this.mValid = mValid;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getPercentOff() {
        return mPercentOff;
    }

    public void setPercentOff(String mPercentOff) {
        this.mPercentOff = mPercentOff;
    }

    public String getAmountOff() {
        return mAmountOff;
    }

    public void setAmountOff(String mAmountOff) {
        this.mAmountOff = mAmountOff;
    }

    public boolean isValid() {
        return mValid;
    }

    public void setValid(boolean mValid) {
        this.mValid = mValid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mPercentOff);
        dest.writeString(this.mAmountOff);
        // The boolean is written as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.mValid ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them: three strings, then the byte.
     * Changing one order without the other shifts every later field.
     */
    protected Coupon(Parcel in) {
        this.mId = in.readString();
        this.mPercentOff = in.readString();
        this.mAmountOff = in.readString();
        this.mValid = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field by name when unparceling, for example from
     * readParcelable in Discount.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
