/*
 * Carries the details of a failed coupon request (message, HTTP status, HTTP body, request id and
 * parameter name) and can be passed through a Parcel. The constructor takes the status second,
 * while the parcel stores it last.
 */
package com.veltarel.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponError implements Parcelable {

    private String mMessage;
    private String mHttpBody;
    private String mRequestId;
    private String mParam;
    private int mHttpStatus;

    public CouponError(String mMessage, int mHttpStatus, String mHttpBody, String mRequestId, String mParam) {
        this.mMessage = mMessage;
        this.mHttpBody = mHttpBody;
        this.mRequestId = mRequestId;
        this.mParam = mParam;
        this.mHttpStatus = mHttpStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getHttpBody() {
        return mHttpBody;
    }

    public void setHttpBody(String mHttpBody) {
        this.mHttpBody = mHttpBody;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String mRequestId) {
        this.mRequestId = mRequestId;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String mParam) {
        this.mParam = mParam;
    }

    public int getHttpStatus() {
        return mHttpStatus;
    }

    public void setHttpStatus(int mHttpStatus) {
        this.mHttpStatus = mHttpStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mMessage);
        dest.writeString(this.mHttpBody);
        // Param is written before request id, which is the reverse of the constructor's argument
        // order. What must stay matched is this order and the one in the Parcel constructor.
        dest.writeString(this.mParam);
        dest.writeString(this.mRequestId);
        dest.writeInt(this.mHttpStatus);
    }

    /**
     * Mirrors writeToParcel field for field: four strings, then the int status. A null string that
     * was written is read back as null.
     */
    protected CouponError(Parcel in) {
        this.mMessage = in.readString();
        this.mHttpBody = in.readString();
        this.mParam = in.readString();
        this.mRequestId = in.readString();
        this.mHttpStatus = in.readInt();
    }

    /**
     * Lets Android rebuild a CouponError from a Parcel and allocate arrays of it when unparceling
     * typed arrays.
     */
    public static final Creator<CouponError> CREATOR = new Creator<CouponError>() {
        @Override
        public CouponError createFromParcel(Parcel source) {
            return new CouponError(source);
        }

        @Override
        public CouponError[] newArray(int size) {
            return new CouponError[size];
        }
    };
}
