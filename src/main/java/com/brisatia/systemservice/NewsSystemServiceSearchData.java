/*
 * One page of news items matching a search term, with the call's Response. A null term is sent as
 * an empty query, and the list comes from the answer's items array.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Response;

public final class NewsSystemServiceSearchData {

    /*package*/ final Response mResponse;

    /*package*/ final java.util.ArrayList<NewsItem> mList;

    public NewsSystemServiceSearchData(
            Response response,
            java.util.ArrayList<NewsItem> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public java.util.ArrayList<NewsItem> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "NewsSystemServiceSearchData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "}";
    }
}
