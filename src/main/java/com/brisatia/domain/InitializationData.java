/*
 * Carries the start values as an immutable object that can be passed in a Parcel. All five fields
 * are set once, by the constructor or from the Parcel, and are only read afterwards through
 * getters.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the app hands the core at start: its package, which app of the family it is, the
 * directory the core keeps its files under, the environment and whether it is a test build.
 */
public final class InitializationData implements Parcelable {

    final String mPackageName;
    /**
     * Names the app of the family (the build flavor), which the EnvironmentHelper app checks
     * compare against.
     */
    final String mApp;
    /**
     * The app's files directory; every path the core builds lies under it.
     */
    final String mBasePath;
    /**
     * 0 is production.
     */
    final int mEnvironment;
    /**
     * Independent of mEnvironment; nothing in this class ties one to the other.
     */
    final boolean mTest;

    /**
     * No argument is checked, so any environment number and null strings are kept as given.
     */
    public InitializationData(String packageName,
                              String app,
                              String basePath,
                              int environment,
                              boolean test) {
        mPackageName = packageName;
        mApp = app;
        mBasePath = basePath;
        mEnvironment = environment;
        mTest = test;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getApp() {
        return mApp;
    }

    public String getBasePath() {
        return mBasePath;
    }

    public int getEnvironment() {
        return mEnvironment;
    }

    public boolean getTest() {
        return mTest;
    }

    @Override
    public String toString() {
        // Includes mBasePath, so the printed text shows the app's files directory.
        return "InitializationData{" +
                "mPackageName=" + mPackageName +
                ",mApp=" + mApp +
                ",mBasePath=" + mBasePath +
                ",mEnvironment=" + mEnvironment +
                ",mTest=" + mTest +
        "}";
    }

    public static final Parcelable.Creator<InitializationData> CREATOR = new Parcelable.Creator<InitializationData>() {
        @Override
        public InitializationData createFromParcel(Parcel in) {
            return new InitializationData(in);
        }

        @Override
        public InitializationData[] newArray(int size) {
            return new InitializationData[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public InitializationData(Parcel in) {
        mPackageName = in.readString();
        mApp = in.readString();
        mBasePath = in.readString();
        mEnvironment = in.readInt();
        // A boolean is read back from one byte, and any nonzero byte gives true, so the 1 written
        // below round-trips to true and 0 to false.
        mTest = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mApp);
        dest.writeString(mBasePath);
        dest.writeInt(mEnvironment);
        // Written last, as one byte of 1 or 0, to match the readByte at the end of the Parcel
        // constructor.
        dest.writeByte((byte) (mTest ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
