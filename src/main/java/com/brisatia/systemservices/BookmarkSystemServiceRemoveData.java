/*
 * Immutable wrapper for the result of BookmarkSystemService.remove, holding only the Response the
 * native call supplies.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import com.brisatia.domain.Response;

public final class BookmarkSystemServiceRemoveData {


    @NonNull
    final Response mResponse;

    public  BookmarkSystemServiceRemoveData(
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
        // Produces BookmarkSystemServiceRemoveData{mResponse=...}, with the Response rendered by
        // its own toString.
        return "BookmarkSystemServiceRemoveData{" +
                "mResponse=" + mResponse +
        '}';
    }

}
