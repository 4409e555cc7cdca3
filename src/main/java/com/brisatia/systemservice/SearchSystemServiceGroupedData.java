/*
 * Holds grouped search results: the server Response, an audiobook product list and an ebook
 * product list. All three are set in the constructor and then only read.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class SearchSystemServiceGroupedData {

    final Response mResponse;

    final ArrayList<Product> mAudiobookList;

    final ArrayList<Product> mEbookList;

    public SearchSystemServiceGroupedData(Response response, ArrayList<Product> audiobookList, ArrayList<Product> ebookList) {
        this.mResponse = response;
        this.mAudiobookList = audiobookList;
        this.mEbookList = ebookList;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    /**
     * The two lists are independent objects, each handed out by reference with no copy.
     */
    public ArrayList<Product> getAudiobookList() {
        return this.mAudiobookList;
    }

    public ArrayList<Product> getEbookList() {
        return this.mEbookList;
    }

    @Override
    public String toString() {
        // Both lists print through their own toString, so an empty group shows as [].
        return "SearchSystemServiceGroupedData{" +
                "mResponse=" + mResponse +
                ",mAudiobookList=" + mAudiobookList +
                ",mEbookList=" + mEbookList +
                "}";
    }
}
