/*
 * Immutable result of a featured page lookup: the Response, the list of FeaturedData sections, the
 * header behavior and title strings, and the page layout id. All are fixed at construction.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.FeaturedData;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class FeaturedSystemServiceGetData {

    final Response mResponse;

    /**
     * Shared by reference: getList returns this same ArrayList.
     */
    final ArrayList<FeaturedData> mList;

    final String mHeaderBehavior;

    final String mTitle;

    /**
     * 0 when the answer had no pageLayoutId, because data() passes 0 as the default.
     */
    final long mPageLayoutId;

    public FeaturedSystemServiceGetData(Response response,
                                        ArrayList<FeaturedData> list,
                                        String headerBehavior,
                                        String title,
                                        long pageLayoutId) {
        mResponse = response;
        mList = list;
        mHeaderBehavior = headerBehavior;
        mTitle = title;
        mPageLayoutId = pageLayoutId;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<FeaturedData> getList() {
        return mList;
    }

    public String getHeaderBehavior() {
        return mHeaderBehavior;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getPageLayoutId() {
        return mPageLayoutId;
    }

    @Override
    public String toString() {
        // Lists the five fields in constructor order.
        return "FeaturedSystemServiceGetData{"
                + "mResponse=" + mResponse + ","
                + "mList=" + mList + ","
                + "mHeaderBehavior=" + mHeaderBehavior + ","
                + "mTitle=" + mTitle + ","
                + "mPageLayoutId=" + mPageLayoutId
                + "}";
    }
}
