/*
 * Return type of RadioSystemService.getChannelsByCategory. It holds a Response, a RadioCategory, a
 * list of RadioChannel and a list of Product, all assigned once in the constructor and returned
 * unchanged by the getters.
 */
package com.brisatia.systemservices;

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
     * A list held alongside mChannels; nothing here links entries of one list to entries of the
     * other.
     */
    final ArrayList<Product> mProducts;

    public RadioSystemServiceGetChannelsByCategoryData(
            Response response,
            RadioCategory category,
            ArrayList<RadioChannel> channels,
            ArrayList<Product> products) {
        this.mResponse = response;
        this.mCategory = category;
        // Both lists are stored by reference rather than copied, so this holder shares them with
        // whoever built it.
        this.mChannels = channels;
        this.mProducts = products;
    }

    public Response getResponse() {
        return mResponse;
    }

    public RadioCategory getCategory() {
        return mCategory;
    }

    public ArrayList<RadioChannel> getChannels() {
        return mChannels;
    }

    public ArrayList<Product> getProducts() {
        return mProducts;
    }

    @Override
    public String toString() {
        // Lists print through ArrayList's own toString, so two elements show as "[a, b]" and an
        // empty list shows as "[]".
        return "RadioSystemServiceGetChannelsByCategoryData{" +
                "mResponse=" + mResponse +
        "," + "mCategory=" + mCategory +
        "," + "mChannels=" + mChannels +
        "," + "mProducts=" + mProducts +
        "}";
    }

}
