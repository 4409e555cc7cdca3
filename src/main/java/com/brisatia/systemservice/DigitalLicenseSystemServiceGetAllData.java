/*
 * Immutable result of getAll: the API Response, the customer's current Product and a list of
 * SubscriptionAddon records. Each is stored as given and read back through the getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;
import com.brisatia.domain.SubscriptionAddon;

import java.util.ArrayList;

public final class DigitalLicenseSystemServiceGetAllData {

    final Response mResponse;

    final Product mCurrentProduct;

    /**
     * getList hands out this same ArrayList, so a caller that edits it edits the result too.
     */
    final ArrayList<SubscriptionAddon> mList;

    public DigitalLicenseSystemServiceGetAllData(Response response,
                                                 Product currentProduct,
                                                 ArrayList<SubscriptionAddon> list) {
        mResponse = response;
        mCurrentProduct = currentProduct;
        mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Product getCurrentProduct() {
        return mCurrentProduct;
    }

    public ArrayList<SubscriptionAddon> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // Log text; the list prints in ArrayList's bracketed form, with each addon through its own
        // toString.
        return "DigitalLicenseSystemServiceGetAllData{"
                + "mResponse=" + mResponse + ","
                + "mCurrentProduct=" + mCurrentProduct + ","
                + "mList=" + mList
                + "}";
    }
}
