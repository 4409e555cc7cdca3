/*
 * Pairs a Response with a MobileSubscriptionResponse and keeps the two objects side by side. The
 * class adds no logic beyond storing them in the constructor and returning them from the getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.MobileSubscriptionResponse;
import com.brisatia.domain.Response;

public final class SubscriptionSystemServiceMobileSubscriptionStartData {
    final Response mResponse;

    /**
     * Kept apart from mResponse; nothing here ties the two together or checks one against the
     * other.
     */
    final MobileSubscriptionResponse mMobileSubscriptionResponse;

    public SubscriptionSystemServiceMobileSubscriptionStartData(
            Response response,
            MobileSubscriptionResponse mobileSubscriptionResponse) {
        this.mResponse = response;
        this.mMobileSubscriptionResponse = mobileSubscriptionResponse;
    }

    public Response getResponse() {
        return mResponse;
    }

    public MobileSubscriptionResponse getMobileSubscriptionResponse() {
        return mMobileSubscriptionResponse;
    }

    @Override
    public String toString() {
        // Each field is rendered through its own toString, so how much detail appears depends on
        // Response and MobileSubscriptionResponse.
        return "SubscriptionSystemServiceMobileSubscriptionStartData{" +
                "mResponse=" + mResponse +
        "," + "mMobileSubscriptionResponse=" + mMobileSubscriptionResponse +
        "}";
    }

}
