/*
 * An immutable width and height pair, written to a Parcel as two ints, width first, and read back
 * in that same order.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Width and height, in pixels, of one image size the app asks the media server for.
 */
public final class ImageSize implements Parcelable {

    final int mWidth;
    final int mHeight;

    /**
     * Width and height are stored unchecked, so zero or negative sizes pass through unchanged.
     */
    public ImageSize(int width,
                     int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        return "ImageSize{" +
                "mWidth=" + mWidth +
                ",mHeight=" + mHeight +
        "}";
    }

    public static final Parcelable.Creator<ImageSize> CREATOR = new Parcelable.Creator<ImageSize>() {
        @Override
        public ImageSize createFromParcel(Parcel in) {
            return new ImageSize(in);
        }

        @Override
        public ImageSize[] newArray(int size) {
            return new ImageSize[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ImageSize(Parcel in) {
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes without also swapping the reads would turn a 300 by 200 size
        // into 200 by 300 on the other side, with no error.
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
