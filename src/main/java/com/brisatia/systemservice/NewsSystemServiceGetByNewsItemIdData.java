/*
 * Result of fetching one news item by id: the Response and the item parsed from the answer's
 * newsItem object. The item is parsed whatever the outcome, so check the response before using it.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Response;

public final class NewsSystemServiceGetByNewsItemIdData {

    /*package*/ final Response mResponse;

    /*package*/ final NewsItem mNewsItem;

    public NewsSystemServiceGetByNewsItemIdData(
            Response response,
            NewsItem newsItem) {
        this.mResponse = response;
        this.mNewsItem = newsItem;
    }

    public Response getResponse() {
        return mResponse;
    }

    public NewsItem getNewsItem() {
        return mNewsItem;
    }

    @Override
    public String toString() {
        return "NewsSystemServiceGetByNewsItemIdData{" +
                "mResponse=" + mResponse +
                "," + "mNewsItem=" + mNewsItem +
                "}";
    }
}
