/*
 * Immutable result of the native getExchangeableBooks call, shaped like the getAll result: the
 * Response, a current Product and a list of SubscriptionAddon records.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;
import com.brisatia.domain.SubscriptionAddon;

import java.util.ArrayList;

public final class DigitalLicenseSystemServiceGetExchangeableBooksData {

    final Response mResponse;

    final Product mCurrentProduct;

    /**
     * The same ArrayList is returned by getList, so changes made through that reference alter this
     * result.
     */
    final ArrayList<SubscriptionAddon> mList;

    public DigitalLicenseSystemServiceGetExchangeableBooksData(Response response,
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
        // Debug text; each part uses its own toString, and the list prints in ArrayList's
        // bracketed form.
        return "DigitalLicenseSystemServiceGetExchangeableBooksData{"
                + "mResponse=" + mResponse + ","
                + "mCurrentProduct=" + mCurrentProduct + ","
                + "mList=" + mList
                + "}";
    }
}
