/*
 * Wraps only the Response of a following-list update, since that call returns no data beyond its
 * status.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

/**
 * Struct returned by the NewsChannelSystemService::updateFollowingList function.
 */
public final class NewsChannelSystemServiceUpdateFollowingListData {
    /*package*/ final Response mResponse;

    public NewsChannelSystemServiceUpdateFollowingListData(
            Response Response) {
        this.mResponse = Response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as null rather than throwing.
        return "NewsChannelSystemServiceUpdateFollowingListData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
