/*
 * Immutable wrapper for the result of BookmarkSystemService.update, holding only the Response the
 * native call supplies.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import com.brisatia.domain.Response;

public final class BookmarkSystemServiceUpdateData {


    @NonNull
    final Response mResponse;

    public  BookmarkSystemServiceUpdateData(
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
        // Produces BookmarkSystemServiceUpdateData{mResponse=...}, with the Response rendered by
        // its own toString.
        return "BookmarkSystemServiceUpdateData{" +
                "mResponse=" + mResponse +
        '}';
    }

}
