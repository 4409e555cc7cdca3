/*
 * Result of asking the server for unread news counts per channel. It holds the Response, the
 * per-channel counts as parsed, and the answer's total, which is 0 when that field is absent. On
 * success each count has already been written to the channel table.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.NewsChannelCountUnreadNews;
import com.brisatia.domain.Response;

public final class NewsChannelSystemServiceGetCountUnreadNewsData {

    /*package*/ final Response mResponse;

    /*package*/ final java.util.ArrayList<NewsChannelCountUnreadNews> mList;

    /*package*/ final int mTotal;

    public NewsChannelSystemServiceGetCountUnreadNewsData(
            Response response,
            java.util.ArrayList<NewsChannelCountUnreadNews> list,
            int total) {
        this.mResponse = response;
        this.mList = list;
        // The total is read separately from the list, so it need not equal the sum of the list's
        // quantities.
        this.mTotal = total;
    }

    public Response getResponse() {
        return mResponse;
    }

    public java.util.ArrayList<NewsChannelCountUnreadNews> getList() {
        return mList;
    }

    public int getTotal() {
        return mTotal;
    }

    @Override
    public String toString() {
        return "NewsChannelSystemServiceGetCountUnreadNewsData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "," + "mTotal=" + mTotal +
                "}";
    }
}
