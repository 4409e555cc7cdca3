/*
 * Holds the radio start data: the server Response, one featured RadioChannel and the list of
 * RadioCategory records. All three are set in the constructor and read through getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.RadioCategory;
import com.brisatia.domain.RadioChannel;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class RadioSystemServiceGetCategoriesData {

    final Response mResponse;

    /**
     * The featured channel is a separate record and is not required to appear in any of the
     * categories.
     */
    final RadioChannel mFeaturedChannel;

    final ArrayList<RadioCategory> mCategories;

    public RadioSystemServiceGetCategoriesData(Response response, RadioChannel featuredChannel, ArrayList<RadioCategory> categories) {
        this.mResponse = response;
        this.mFeaturedChannel = featuredChannel;
        this.mCategories = categories;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    public RadioChannel getFeaturedChannel() {
        return this.mFeaturedChannel;
    }

    /**
     * Returns the stored list reference, not a copy, so edits by a caller change this holder too.
     */
    public ArrayList<RadioCategory> getCategories() {
        return this.mCategories;
    }

    @Override
    public String toString() {
        return "RadioSystemServiceGetCategoriesData{" +
                "mResponse=" + mResponse +
                ",mFeaturedChannel=" + mFeaturedChannel +
                ",mCategories=" + mCategories +
                "}";
    }
}
