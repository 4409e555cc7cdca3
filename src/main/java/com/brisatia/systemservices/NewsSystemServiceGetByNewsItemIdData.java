/*
 * Pairs a Response with the single NewsItem found for an id. Both references are final and stored
 * exactly as passed in.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Response;

/**
 * Struct returned by the NewsSystemService::getByNewsItemId function.
 */
public final class NewsSystemServiceGetByNewsItemIdData {
    /*package*/ final Response mResponse;
    /*package*/ final NewsItem mNewsItem;

    public NewsSystemServiceGetByNewsItemIdData(
            Response Response,
            NewsItem newsItem) {
        this.mResponse = Response;
        this.mNewsItem = newsItem;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * May return whatever the constructor was given, including null; nothing here replaces a
     * missing item.
     */
    public NewsItem getNewsItem() {
        return mNewsItem;
    }

    @Override
    public String toString() {
        // Fields are joined by concatenation, so a null item shows as null.
        return "NewsSystemServiceGetByNewsItemIdData{" +
                "mResponse=" + mResponse +
                "," + "mNewsItem=" + mNewsItem +
                "}";
    }
}
