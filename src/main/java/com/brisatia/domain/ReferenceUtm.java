/*
 * Holds the four campaign parameters of a visit and moves them through Android parcels.
 * writeToParcel writes them as four strings in the order source, medium, content, campaign, and
 * the Parcel constructor reads them back in that same order. All four are strings, so if either
 * order changed, values would be silently swapped rather than causing a failure.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Campaign parameters (UTM) a visit came with, passed on to the analytics events.
 */
public final class ReferenceUtm implements Parcelable {

    final String mUtmSource;
    final String mUtmMedium;
    final String mUtmContent;
    final String mUtmCampaign;

    public ReferenceUtm(String utmSource,
                        String utmMedium,
                        String utmContent,
                        String utmCampaign) {
        // Each value is stored as passed, and any of them may be null. Parcel writes null strings
        // and reads them back as null.
        mUtmSource = utmSource;
        mUtmMedium = utmMedium;
        mUtmContent = utmContent;
        mUtmCampaign = utmCampaign;
    }

    public String getUtmSource() {
        return mUtmSource;
    }

    public String getUtmMedium() {
        return mUtmMedium;
    }

    public String getUtmContent() {
        return mUtmContent;
    }

    public String getUtmCampaign() {
        return mUtmCampaign;
    }

    @Override
    public String toString() {
        return "ReferenceUtm{" +
                "mUtmSource=" + mUtmSource +
                ",mUtmMedium=" + mUtmMedium +
                ",mUtmContent=" + mUtmContent +
                ",mUtmCampaign=" + mUtmCampaign +
        "}";
    }

    public static final Parcelable.Creator<ReferenceUtm> CREATOR = new Parcelable.Creator<ReferenceUtm>() {
        @Override
        public ReferenceUtm createFromParcel(Parcel in) {
            return new ReferenceUtm(in);
        }

        @Override
        public ReferenceUtm[] newArray(int size) {
            return new ReferenceUtm[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ReferenceUtm(Parcel in) {
        // For example, with source, medium, content, campaign written in that order, the first
        // readString yields the source. Reading medium first would put the source into mUtmMedium.
        mUtmSource = in.readString();
        mUtmMedium = in.readString();
        mUtmContent = in.readString();
        mUtmCampaign = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUtmSource);
        dest.writeString(mUtmMedium);
        dest.writeString(mUtmContent);
        dest.writeString(mUtmCampaign);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
