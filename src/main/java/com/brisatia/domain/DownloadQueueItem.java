/*
 * Holds one download-queue entry as an immutable value. It stores a string id, a DownloadStateEnum
 * state, target item and sub-item identifiers, sub-item counters, a progress number, the time of
 * the last progress update, an error message, a URL, an extra data map and an engine name. Unlike
 * the Parcelable domain types beside it, it has no CREATOR or writeToParcel, so it cannot be
 * placed in a Bundle or Intent as a Parcelable and is built only through its constructor. Getters
 * return the stored references.
 */
package com.brisatia.domain;

import com.brisatia.enumerator.DownloadStateEnum;

import java.util.Date;
import java.util.HashMap;

public final class DownloadQueueItem {

    final String mId;
    final String mDownloadItemType;
    final DownloadStateEnum mState;
    final long mItemId;
    final String mItemType;
    final long mSubItemId;
    final long mCurrentSubItemId;
    final int mSubItemsTotal;
    /**
     * No relation among the counters is enforced: mSubItemsTotalDownloaded is not checked against
     * mSubItemsTotal, and mProgress is stored as given rather than computed from them, so callers
     * must keep these values consistent.
     */
    final int mSubItemsTotalDownloaded;
    final int mProgress;
    final Date mLatestProgressUpdate;
    final String mErrorMessage;
    final String mUrl;
    final HashMap<String,String> mExtData;
    final String mEngine;

    /**
     * Stores every argument directly; the extData map and the latestProgressUpdate Date are kept
     * by reference, so later changes by the caller stay visible through the getters.
     */
    public DownloadQueueItem(final String id,
                             final String downloadItemType,
                             final DownloadStateEnum state,
                             final long itemId,
                             final String itemType,
                             final long subItemId,
                             final long currentSubItemId,
                             final int subItemsTotal,
                             final int subItemsTotalDownloaded,
                             final int progress,
                             final Date latestProgressUpdate,
                             final String errorMessage,
                             final String url,
                             final HashMap<String,String> extData,
                             final String engine) {

        mId = id;
        mDownloadItemType = downloadItemType;
        mState = state;
        mItemId = itemId;
        mItemType = itemType;
        mSubItemId = subItemId;
        mCurrentSubItemId = currentSubItemId;
        mSubItemsTotal = subItemsTotal;
        mSubItemsTotalDownloaded = subItemsTotalDownloaded;
        mProgress = progress;
        mLatestProgressUpdate = latestProgressUpdate;
        mErrorMessage = errorMessage;
        mUrl = url;
        mExtData = extData;
        mEngine = engine;
    }

    public final String getId() {
        return mId;
    }
    public final String getDownloadItemType() {
        return mDownloadItemType;
    }
    public final DownloadStateEnum getState() {
        return mState;
    }
    public final long getItemId() {
        return mItemId;
    }
    public final String getItemType() {
        return mItemType;
    }
    public final long getSubItemId() {
        return mSubItemId;
    }
    public final long getCurrentSubItemId() {
        return mCurrentSubItemId;
    }
    public final int getSubItemsTotal() {
        return mSubItemsTotal;
    }
    public final int getSubItemsTotalDownloaded() {
        return mSubItemsTotalDownloaded;
    }
    public final int getProgress() {
        return mProgress;
    }
    public final Date getLatestProgressUpdate() {
        return mLatestProgressUpdate;
    }
    public final String getErrorMessage() {
        return mErrorMessage;
    }
    public final String getUrl() {
        return mUrl;
    }
    public final HashMap<String,String> getExtData() {
        return mExtData;
    }
    public final String getEngine() {
        return mEngine;
    }

    @Override
    public final String toString() {
        // Prints mState through its own toString and mExtData through HashMap's toString; null
        // fields print as null.
        return "DownloadQueueItem{mId="+mId+",mDownloadItemType="+mDownloadItemType+",mState="+mState+",mItemId="+mItemId+",mItemType="+mItemType+",mSubItemId="+mSubItemId+",mCurrentSubItemId="+mCurrentSubItemId+",mSubItemsTotal="+mSubItemsTotal+",mSubItemsTotalDownloaded="+mSubItemsTotalDownloaded+",mProgress="+mProgress+",mLatestProgressUpdate="+mLatestProgressUpdate+",mErrorMessage="+mErrorMessage+",mUrl="+mUrl+",mExtData="+mExtData+",mEngine="+mEngine+"}";
    }
}
