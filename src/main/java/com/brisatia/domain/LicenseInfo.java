/*
 * Immutable Parcelable pairing of a Product with a License, serialized by writing the Product and
 * then the License inline through their own writeToParcel methods.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class LicenseInfo implements Parcelable {
    final Product mProduct;
    final License mLicense;

    public LicenseInfo(Product product, License license) {
        mProduct = product;
        mLicense = license;
    }

    public Product getProduct() {
        return mProduct;
    }

    public License getLicense() {
        return mLicense;
    }

    @Override
    public String toString() {
        return "LicenseInfo{" +
                "mProduct=" + mProduct +
                ",mLicense=" + mLicense +
                "}";
    }

    /**
     * The License reads start wherever Product's Parcel constructor stops, so Product must consume
     * exactly what it wrote for the License fields to line up.
     */
    public LicenseInfo(Parcel in) {
        mProduct = new Product(in);
        mLicense = new License(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both members must be non-null; no marker is written to record a missing one.
        mProduct.writeToParcel(dest, flags);
        mLicense.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild instances and allocate typed arrays.
     */
    public static final Creator<LicenseInfo> CREATOR = new Creator<LicenseInfo>() {
        @Override
        public LicenseInfo createFromParcel(Parcel in) {
            return new LicenseInfo(in);
        }

        @Override
        public LicenseInfo[] newArray(int size) {
            return new LicenseInfo[size];
        }
    };
}
