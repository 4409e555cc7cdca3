/*
 * Bundles a Response with the list of NewsChannel values fetched for a token. The fields are final
 * and set once by the constructor.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.NewsChannel;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/**
 * Struct returned by the NewsChannelSystemService::getList function.
 */
public final class NewsChannelSystemServiceGetListData {
    /*package*/ final Response mResponse;
    /*package*/ final ArrayList<NewsChannel> mList;

    public NewsChannelSystemServiceGetListData(
            Response Response,
            ArrayList<NewsChannel> list) {
        this.mResponse = Response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<NewsChannel> getList() {
        // Hands back the exact list passed in; no defensive copy is made, so mutations are shared.
        return mList;
    }

    @Override
    public String toString() {
        // Concatenation renders each field through its own toString, or as null.
        return "NewsChannelSystemServiceGetListData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "}";
    }
}
