/*
 * An immutable id and name pair that crosses a Parcel as a long followed by a string, in the order
 * writeToParcel and the Parcel constructor share.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A catalog category (or subcategory): its id and display name.
 */
public final class Category implements Parcelable {

    final long mId;
    final String mName;

    /**
     * Nothing is checked: any id, including zero or a negative one, and a null name are kept as
     * given.
     */
    public Category(long id,
                    String name) {
        mId = id;
        mName = name;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "Category{" +
                "mId=" + mId +
                ",mName=" + mName +
        "}";
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Category(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor; otherwise the id and name are read
        // from the wrong place in the Parcel.
        dest.writeLong(mId);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
