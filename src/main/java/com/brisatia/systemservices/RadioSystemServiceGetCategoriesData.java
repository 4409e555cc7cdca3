/*
 * Holds one result made of three parts: a Response, a featured RadioChannel and a list of
 * RadioCategory. The constructor stores each part as given, and the getters return the same
 * references.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.RadioCategory;
import com.brisatia.domain.RadioChannel;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class RadioSystemServiceGetCategoriesData {
    final Response mResponse;

    /**
     * A single channel kept separate from the list; nothing here requires it to appear among the
     * categories.
     */
    final RadioChannel mFeaturedChannel;

    final ArrayList<RadioCategory> mCategories;

    public RadioSystemServiceGetCategoriesData(
            Response response,
            RadioChannel featuredChannel,
            ArrayList<RadioCategory> categories) {
        this.mResponse = response;
        this.mFeaturedChannel = featuredChannel;
        // The list is kept by reference, so later edits to the caller's list are visible through
        // getCategories.
        this.mCategories = categories;
    }

    public Response getResponse() {
        return mResponse;
    }

    public RadioChannel getFeaturedChannel() {
        return mFeaturedChannel;
    }

    public ArrayList<RadioCategory> getCategories() {
        return mCategories;
    }

    @Override
    public String toString() {
        return "RadioSystemServiceGetCategoriesData{" +
                "mResponse=" + mResponse +
        "," + "mFeaturedChannel=" + mFeaturedChannel +
        "," + "mCategories=" + mCategories +
        "}";
    }

}
