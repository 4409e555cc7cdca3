/*
 * Result of spending a credit on a product: the Response and the products from the answer's list
 * field. The list is parsed whether or not the purchase succeeded, so callers check the response
 * first.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

public final class ProductSystemServiceBuyItemWithCreditData {

    /*package*/ final Response mResponse;

    /*package*/ final java.util.ArrayList<Product> mList;

    public ProductSystemServiceBuyItemWithCreditData(
            Response response,
            java.util.ArrayList<Product> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public java.util.ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceBuyItemWithCreditData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "}";
    }
}
