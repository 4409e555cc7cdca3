/*
 * Result of fetching the channel list: the Response and the channels exactly as the server sent
 * them. The stored copies keep this device's viewedAt and unread counts, but this list carries the
 * server's values.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.NewsChannel;
import com.brisatia.domain.Response;

public final class NewsChannelSystemServiceGetListData {

    /*package*/ final Response mResponse;

    /*package*/ final java.util.ArrayList<NewsChannel> mList;

    public NewsChannelSystemServiceGetListData(
            Response response,
            java.util.ArrayList<NewsChannel> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public java.util.ArrayList<NewsChannel> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "NewsChannelSystemServiceGetListData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "}";
    }
}
