/*
 * Holds one grouped search result: a Response plus two Product lists, one for audiobooks and one
 * for ebooks, as returned by SearchSystemService.grouped. All fields are set once in the
 * constructor.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class SearchSystemServiceGroupedData {
    final Response mResponse;

    final ArrayList<Product> mAudiobookList;

    final ArrayList<Product> mEbookList;

    public SearchSystemServiceGroupedData(
            Response response,
            ArrayList<Product> audiobookList,
            ArrayList<Product> ebookList) {
        this.mResponse = response;
        // The constructor takes audiobooks first and ebooks second. Both parameters are
        // ArrayList<Product>, so swapping them at a call site still compiles.
        this.mAudiobookList = audiobookList;
        this.mEbookList = ebookList;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<Product> getAudiobookList() {
        return mAudiobookList;
    }

    public ArrayList<Product> getEbookList() {
        return mEbookList;
    }

    @Override
    public String toString() {
        return "SearchSystemServiceGroupedData{" +
                "mResponse=" + mResponse +
        "," + "mAudiobookList=" + mAudiobookList +
        "," + "mEbookList=" + mEbookList +
        "}";
    }

}
