/*
 * Carries only the Response of saving the followed channels. On success the channels the server
 * returned are already stored locally, so no list is passed back.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class NewsChannelSystemServiceUpdateFollowingListData {

    /*package*/ final Response mResponse;

    public NewsChannelSystemServiceUpdateFollowingListData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "NewsChannelSystemServiceUpdateFollowingListData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
