/*
 * Bundles a Response with a CarrierListByCountry so a caller gets both from one value. The
 * constructor stores each argument unchanged, and the getters return them.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.CarrierListByCountry;
import com.brisatia.domain.Response;

public final class SubscriptionSystemServiceGetCarriersData {
    final Response mResponse;

    final CarrierListByCountry mCarrierListByCountry;

    public SubscriptionSystemServiceGetCarriersData(
            Response response,
            CarrierListByCountry carrierListByCountry) {
        this.mResponse = response;
        this.mCarrierListByCountry = carrierListByCountry;
    }

    public Response getResponse() {
        return mResponse;
    }

    public CarrierListByCountry getCarrierListByCountry() {
        return mCarrierListByCountry;
    }

    @Override
    public String toString() {
        // The output has no space after the comma; with both fields null it reads
        // "SubscriptionSystemServiceGetCarriersData{mResponse=null,mCarrierListByCountry=null}".
        return "SubscriptionSystemServiceGetCarriersData{" +
                "mResponse=" + mResponse +
        "," + "mCarrierListByCountry=" + mCarrierListByCountry +
        "}";
    }

}
