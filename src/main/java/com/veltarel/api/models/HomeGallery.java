/*
 * Plain holder grouping a list of Series with an index, an offset and a gallery name. Unlike the
 * other models it is not Parcelable, so it cannot be put into a Bundle or Intent as is.
 */
package com.veltarel.api.models;

import java.util.List;

public class HomeGallery{

    private List<Series> mSeriesGalleryList;
    private int mIndex;
    private int mOffSet;
    private String mGalleryName;

    public HomeGallery(List<Series> mSeriesGalleryList, int mIndex, int mOffSet, String mGalleryName) {
        this.mSeriesGalleryList = mSeriesGalleryList;
        this.mIndex = mIndex;
        this.mOffSet = mOffSet;
        this.mGalleryName = mGalleryName;
    }

    /**
     * The list is stored and returned as the same reference, so changes a caller makes to it show
     * up here.
     */
    public List<Series> getList() {
        return mSeriesGalleryList;
    }

    public void setList(List<Series> mSeriesGalleryList) {
        this.mSeriesGalleryList = mSeriesGalleryList;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public int getOffSet() {
        return mOffSet;
    }

    public void setOffSet(int mOffSet) {
        this.mOffSet = mOffSet;
    }

    public String getGalleryName() {
        return mGalleryName;
    }

    public void setGalleryName(String mGalleryName) {
        this.mGalleryName = mGalleryName;
    }
}
