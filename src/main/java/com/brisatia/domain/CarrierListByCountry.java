/*
 * Pairs a default country key with a map from country keys to lists of CarrierListByCountryItem,
 * and moves both through a Parcel. The map goes out in one writeMap call, which writes each item
 * through its Parcelable form. It comes back in a fresh HashMap filled by readMap.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The carriers that sell the subscription, grouped by country, with the country to show first.
 */
public final class CarrierListByCountry implements Parcelable {

    final String mDefaultCountry;
    final HashMap<String,ArrayList<CarrierListByCountryItem>> mCountries;

    public CarrierListByCountry(String defaultCountry,
                                HashMap<String,ArrayList<CarrierListByCountryItem>> countries) {
        mDefaultCountry = defaultCountry;
        // Keeps the caller's map itself, and getCountries returns that same object, so changes
        // made to it afterwards show in this instance.
        mCountries = countries;
    }

    public String getDefaultCountry() {
        return mDefaultCountry;
    }

    public HashMap<String,ArrayList<CarrierListByCountryItem>> getCountries() {
        return mCountries;
    }

    @Override
    public String toString() {
        return "CarrierListByCountry{" +
                "mDefaultCountry=" + mDefaultCountry +
                ",mCountries=" + mCountries +
        "}";
    }

    public static final Parcelable.Creator<CarrierListByCountry> CREATOR = new Parcelable.Creator<CarrierListByCountry>() {
        @Override
        public CarrierListByCountry createFromParcel(Parcel in) {
            return new CarrierListByCountry(in);
        }

        @Override
        public CarrierListByCountry[] newArray(int size) {
            return new CarrierListByCountry[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public CarrierListByCountry(Parcel in) {
        mDefaultCountry = in.readString();
        mCountries = new HashMap<String,ArrayList<CarrierListByCountryItem>>();
        // The class's own loader is passed so that the item class in this package, and its
        // CREATOR, can be found when the lists are read back.
        in.readMap(mCountries, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDefaultCountry);
        dest.writeMap(mCountries);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
