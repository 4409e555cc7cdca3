/*
 * Holds one add-on license with its ids, its Product and a scheduled delivery date, and moves it
 * through Android parcels. writeToParcel writes the four ids as longs, then has the Product write
 * itself inline, then writes the date as milliseconds. The Parcel constructor reads in that order
 * and rebuilds the Product from the same parcel. The Product has no length or marker around it, so
 * its read must consume exactly what its write produced, or the date would be read from the wrong
 * place.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A digital license bundled with a subscription: the product it holds and the ids needed to
 * exchange it for another book.
 */
public final class SubscriptionAddon implements Parcelable {

    final long mAddonId;
    final long mSubscriptionId;
    final long mRequestId;
    final long mCatalogLibraryId;
    /**
     * Must be non-null when parceling, since writeToParcel calls mProduct.writeToParcel directly.
     * After a read, a Product is always present.
     */
    final Product mProduct;
    /**
     * Must also be non-null when written, because getTime() is called on it. A stored value of 0
     * milliseconds rebuilds as the epoch, not as null.
     */
    final java.util.Date mDeliveryScheduledTo;

    public SubscriptionAddon(long addonId,
                             long subscriptionId,
                             long requestId,
                             long catalogLibraryId,
                             Product product,
                             java.util.Date deliveryScheduledTo) {
        mAddonId = addonId;
        mSubscriptionId = subscriptionId;
        mRequestId = requestId;
        mCatalogLibraryId = catalogLibraryId;
        mProduct = product;
        mDeliveryScheduledTo = deliveryScheduledTo;
    }

    public long getAddonId() {
        return mAddonId;
    }

    public long getSubscriptionId() {
        return mSubscriptionId;
    }

    public long getRequestId() {
        return mRequestId;
    }

    public long getCatalogLibraryId() {
        return mCatalogLibraryId;
    }

    public Product getProduct() {
        return mProduct;
    }

    public java.util.Date getDeliveryScheduledTo() {
        return mDeliveryScheduledTo;
    }

    @Override
    public String toString() {
        return "SubscriptionAddon{" +
                "mAddonId=" + mAddonId +
                ",mSubscriptionId=" + mSubscriptionId +
                ",mRequestId=" + mRequestId +
                ",mCatalogLibraryId=" + mCatalogLibraryId +
                ",mProduct=" + mProduct +
                ",mDeliveryScheduledTo=" + mDeliveryScheduledTo +
        "}";
    }

    public static final Parcelable.Creator<SubscriptionAddon> CREATOR = new Parcelable.Creator<SubscriptionAddon>() {
        @Override
        public SubscriptionAddon createFromParcel(Parcel in) {
            return new SubscriptionAddon(in);
        }

        @Override
        public SubscriptionAddon[] newArray(int size) {
            return new SubscriptionAddon[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public SubscriptionAddon(Parcel in) {
        mAddonId = in.readLong();
        mSubscriptionId = in.readLong();
        mRequestId = in.readLong();
        mCatalogLibraryId = in.readLong();
        // The Product is built straight from this parcel at the current read position, between the
        // catalog library id and the delivery date.
        mProduct = new Product(in);
        mDeliveryScheduledTo = new java.util.Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mAddonId);
        dest.writeLong(mSubscriptionId);
        dest.writeLong(mRequestId);
        dest.writeLong(mCatalogLibraryId);
        mProduct.writeToParcel(dest, flags);
        dest.writeLong(mDeliveryScheduledTo.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
