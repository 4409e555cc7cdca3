/*
 * Immutable wrapper for the result of BookmarkSystemService.updateAll, holding only the Response
 * the native call supplies.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import com.brisatia.domain.Response;

public final class BookmarkSystemServiceUpdateAllData {


    @NonNull
    final Response mResponse;

    public  BookmarkSystemServiceUpdateAllData(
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
        // Produces BookmarkSystemServiceUpdateAllData{mResponse=...}, with the Response rendered
        // by its own toString.
        return "BookmarkSystemServiceUpdateAllData{" +
                "mResponse=" + mResponse +
        '}';
    }

}
