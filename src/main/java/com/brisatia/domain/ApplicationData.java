/*
 * Immutable pair of mode flags, explore and kids, read through getters. Unlike the chat types
 * beside it, it is not Parcelable, so it cannot be put into a Parcel directly.
 */
package com.brisatia.domain;

public final class ApplicationData {

    public ApplicationData(
            boolean exploreMode,
            boolean kidsMode) {
        mExploreMode = exploreMode;
        mKidsMode = kidsMode;
    }

    final boolean mExploreMode;
    final boolean mKidsMode;

    public boolean getExploreMode() {
        return mExploreMode;
    }
    public boolean getKidsMode() {
        return mKidsMode;
    }

    @Override
    public String toString() {
        return "ApplicationData{"
                + "mExploreMode=" + mExploreMode
                + ",mKidsMode=" + mKidsMode
                + "}";
    }
}
