/*
 * Carries a ranking lookup: the server Response plus two float rankings, one for the customer and
 * one for the product. All are fixed in the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class ProductSystemServiceLoadRankingData {

    final Response mResponse;

    /**
     * Both rankings are stored as given with no range check, so any float passes through
     * unchanged, NaN included.
     */
    final float mCustomerRanking;

    final float mProductRanking;

    public ProductSystemServiceLoadRankingData(Response response, float customerRanking, float productRanking) {
        this.mResponse = response;
        this.mCustomerRanking = customerRanking;
        this.mProductRanking = productRanking;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    public float getCustomerRanking() {
        return this.mCustomerRanking;
    }

    public float getProductRanking() {
        return this.mProductRanking;
    }

    @Override
    public String toString() {
        // The floats print through string concatenation, so a ranking of 4.5 shows as 4.5 and a
        // NaN shows as NaN.
        return "ProductSystemServiceLoadRankingData{" +
                "mResponse=" + mResponse +
                ",mCustomerRanking=" + mCustomerRanking +
                ",mProductRanking=" + mProductRanking +
                "}";
    }
}
