/*
 * Pairs the Response of a list-key query with the Product values it found. Both fields are final
 * and assigned once.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/**
 * Struct returned by the ProductSystemService::getListByListKey function.
 */
public final class ProductSystemServiceGetListByListKeyData {
    /*package*/ final Response mResponse;
    /*package*/ final ArrayList<Product> mList;

    public ProductSystemServiceGetListByListKeyData(
            Response Response,
            ArrayList<Product> list) {
        this.mResponse = Response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Gives out the list object held here, so changes are shared with this result.
     */
    public ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // Fields render through concatenation, so null values show as null.
        return "ProductSystemServiceGetListByListKeyData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "}";
    }
}
