/*
 * Wraps one search term so it can be passed in a parcel. writeToParcel writes the term as a single
 * string, and the Parcel constructor reads that string back.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The search term a product was reached from, passed on to the analytics events.
 */
public final class ReferenceSearch implements Parcelable {

    final String mTerm;

    public ReferenceSearch(String term) {
        // The term is stored as given. A null term survives the round trip, because
        // Parcel.writeString accepts null and readString returns it as null.
        mTerm = term;
    }

    public String getTerm() {
        return mTerm;
    }

    @Override
    public String toString() {
        return "ReferenceSearch{" +
                "mTerm=" + mTerm +
        "}";
    }

    /**
     * createFromParcel builds through the Parcel constructor, and newArray only allocates an empty
     * array.
     */
    public static final Parcelable.Creator<ReferenceSearch> CREATOR = new Parcelable.Creator<ReferenceSearch>() {
        @Override
        public ReferenceSearch createFromParcel(Parcel in) {
            return new ReferenceSearch(in);
        }

        @Override
        public ReferenceSearch[] newArray(int size) {
            return new ReferenceSearch[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ReferenceSearch(Parcel in) {
        mTerm = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTerm);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
