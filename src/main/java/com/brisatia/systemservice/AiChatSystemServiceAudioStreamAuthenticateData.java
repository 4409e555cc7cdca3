/*
 * Carries, in final fields, the response of the audio stream authentication call and the token it
 * returned. The token is empty when the server sent none.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class AiChatSystemServiceAudioStreamAuthenticateData {
    /*package*/ final Response mResponse;

    /*package*/ final String mToken;

    public AiChatSystemServiceAudioStreamAuthenticateData(
            Response response,
            String token) {
        this.mResponse = response;
        this.mToken = token;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        // Prints the token in plain text, just as it is stored.
        return "AiChatSystemServiceAudioStreamAuthenticateData{" +
                "mResponse=" + mResponse + "," +
                "mToken=" + mToken +
                "}";
    }
}
