/*
 * Carries the result of an unread-news count: a Response, a list of per-channel
 * NewsChannelCountUnreadNews entries and an int total. The constructor stores all three as given
 * and the getters return them unchanged. Nothing here checks that the total agrees with the list.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.NewsChannelCountUnreadNews;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/**
 * Struct returned by the NewsChannelSystemService::getCountUnreadNews function.
 */
public final class NewsChannelSystemServiceGetCountUnreadNewsData {
    /*package*/ final Response mResponse;
    /*package*/ final ArrayList<NewsChannelCountUnreadNews> mList;
    /*package*/ final int mTotal;

    public NewsChannelSystemServiceGetCountUnreadNewsData(
            Response Response,
            ArrayList<NewsChannelCountUnreadNews> list,
            int total) {
        this.mResponse = Response;
        this.mList = list;
        this.mTotal = total;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the stored list itself, so callers share it with this object and with each other.
     */
    public ArrayList<NewsChannelCountUnreadNews> getList() {
        return mList;
    }

    public int getTotal() {
        return mTotal;
    }

    @Override
    public String toString() {
        // Lists all three fields in declaration order; null references print as null.
        return "NewsChannelSystemServiceGetCountUnreadNewsData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "," + "mTotal=" + mTotal +
                "}";
    }
}
