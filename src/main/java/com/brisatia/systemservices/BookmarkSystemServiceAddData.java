/*
 * Immutable wrapper for the result of BookmarkSystemService.add, holding only the Response that
 * the native call supplies.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import com.brisatia.domain.Response;

public final class BookmarkSystemServiceAddData {


    @NonNull
    final Response mResponse;

    public  BookmarkSystemServiceAddData(
            @NonNull Response response
    ) {

        this.mResponse = response;

    }

    @NonNull
    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // Produces BookmarkSystemServiceAddData{mResponse=...}, with the Response rendered by its
        // own toString.
        return "BookmarkSystemServiceAddData{" +
                "mResponse=" + mResponse +
        '}';
    }

}
