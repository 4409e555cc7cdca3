/*
 * Holds one radio category's page: the server Response, the RadioCategory record, its channels and
 * a separate product list. All four are fixed in the constructor and read back unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.RadioCategory;
import com.brisatia.domain.RadioChannel;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class RadioSystemServiceGetChannelsByCategoryData {

    final Response mResponse;

    final RadioCategory mCategory;

    final ArrayList<RadioChannel> mChannels;

    /**
     * The products are a list of their own, read from a different array than the channels, and
     * they are not tied to any one channel.
     */
    final ArrayList<Product> mProducts;

    public RadioSystemServiceGetChannelsByCategoryData(Response response, RadioCategory category, ArrayList<RadioChannel> channels, ArrayList<Product> products) {
        this.mResponse = response;
        this.mCategory = category;
        this.mChannels = channels;
        this.mProducts = products;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    public RadioCategory getCategory() {
        return this.mCategory;
    }

    /**
     * Returns the stored channel list itself, not a copy, so a caller's edits are seen by later
     * readers.
     */
    public ArrayList<RadioChannel> getChannels() {
        return this.mChannels;
    }

    /**
     * Also returned by reference with no copy.
     */
    public ArrayList<Product> getProducts() {
        return this.mProducts;
    }

    @Override
    public String toString() {
        return "RadioSystemServiceGetChannelsByCategoryData{" +
                "mResponse=" + mResponse +
                ",mCategory=" + mCategory +
                ",mChannels=" + mChannels +
                ",mProducts=" + mProducts +
                "}";
    }
}
