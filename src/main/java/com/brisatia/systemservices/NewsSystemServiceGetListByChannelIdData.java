/*
 * Holds one page of NewsItem values for a channel together with the call's Response. The
 * constructor keeps both references as given.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/**
 * Struct returned by the NewsSystemService::getListByChannelId function.
 */
public final class NewsSystemServiceGetListByChannelIdData {
    /*package*/ final Response mResponse;
    /*package*/ final ArrayList<NewsItem> mList;

    public NewsSystemServiceGetListByChannelIdData(
            Response Response,
            ArrayList<NewsItem> list) {
        this.mResponse = Response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the list instance held by this object, not a copy, so edits affect every holder.
     */
    public ArrayList<NewsItem> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // Each field prints through its own toString, or as null when it is absent.
        return "NewsSystemServiceGetListByChannelIdData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "}";
    }
}
