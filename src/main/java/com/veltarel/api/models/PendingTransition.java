/*
 * Holds two ints, named enter and exit animation, and can be carried in a Parcel.
 */
package com.veltarel.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PendingTransition implements Parcelable {

    /**
     * There are no setters, so the two values don't change after construction.
     */
    private int mEnterAnim;
    private int mExitAnim;

    public PendingTransition(int mEnterAnim, int mExitAnim) {
        this.mEnterAnim = mEnterAnim;
        this.mExitAnim = mExitAnim;
    }

    /**
     * This constructor is private, so instances built from a parcel come only through CREATOR. It
     * reads enter, then exit, which is the order writeToParcel writes them.
     */
    private PendingTransition(Parcel in) {
        mEnterAnim = in.readInt();
        mExitAnim = in.readInt();
    }

    public int getEnterAnim() {
        return mEnterAnim;
    }

    public int getExitAnim() {
        return mExitAnim;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEnterAnim);
        dest.writeInt(mExitAnim);
    }

    public static final Parcelable.Creator<PendingTransition> CREATOR = new Parcelable.Creator<PendingTransition>() {
        @Override
        public PendingTransition createFromParcel(Parcel source) {
            return new PendingTransition(source);
        }

        @Override
        public PendingTransition[] newArray(int size) {
            return new PendingTransition[size];
        }
    };
}
