/*
 * An immutable carrier record of an id and five strings, all passed through a Parcel in one fixed
 * order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A carrier that sells the subscription: its name, price text, logo and how to subscribe.
 */
public final class CarrierListByCountryItem implements Parcelable {

    final long mCarrierId;
    final String mName;
    /**
     * The price is kept as text and shown as given; no number is parsed from it here.
     */
    final String mPrice;
    final String mImageUrl;
    /**
     * How the subscription is made with this carrier, such as through a web page.
     */
    final String mType;
    /**
     * Path under the marketplace address of the carrier's subscription page.
     */
    final String mSubscriptionUrl;

    /**
     * Five of the six parameters are String, so the compiler cannot catch two swapped string
     * arguments at a call site.
     */
    public CarrierListByCountryItem(long carrierId,
                                    String name,
                                    String price,
                                    String imageUrl,
                                    String type,
                                    String subscriptionUrl) {
        mCarrierId = carrierId;
        mName = name;
        mPrice = price;
        mImageUrl = imageUrl;
        mType = type;
        mSubscriptionUrl = subscriptionUrl;
    }

    public long getCarrierId() {
        return mCarrierId;
    }

    public String getName() {
        return mName;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getType() {
        return mType;
    }

    public String getSubscriptionUrl() {
        return mSubscriptionUrl;
    }

    @Override
    public String toString() {
        // Prints every field, including the image address and the subscription path.
        return "CarrierListByCountryItem{" +
                "mCarrierId=" + mCarrierId +
                ",mName=" + mName +
                ",mPrice=" + mPrice +
                ",mImageUrl=" + mImageUrl +
                ",mType=" + mType +
                ",mSubscriptionUrl=" + mSubscriptionUrl +
        "}";
    }

    public static final Parcelable.Creator<CarrierListByCountryItem> CREATOR = new Parcelable.Creator<CarrierListByCountryItem>() {
        @Override
        public CarrierListByCountryItem createFromParcel(Parcel in) {
            return new CarrierListByCountryItem(in);
        }

        @Override
        public CarrierListByCountryItem[] newArray(int size) {
            return new CarrierListByCountryItem[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public CarrierListByCountryItem(Parcel in) {
        // Reads must match the write order exactly: the long first, then name, price, imageUrl,
        // type and subscriptionUrl. Moving one readString would silently give, for example, the
        // name field the price's text, with no error.
        mCarrierId = in.readLong();
        mName = in.readString();
        mPrice = in.readString();
        mImageUrl = in.readString();
        mType = in.readString();
        mSubscriptionUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be appended here and read at the same place in the Parcel
        // constructor.
        dest.writeLong(mCarrierId);
        dest.writeString(mName);
        dest.writeString(mPrice);
        dest.writeString(mImageUrl);
        dest.writeString(mType);
        dest.writeString(mSubscriptionUrl);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are set.
        return 0;
    }
}
