/*
 * Holds a channel's now-playing record together with the raw HttpResponse it came from. Both are
 * set once in the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.RadioChannelNowPlaying;
import com.brisatia.net.http.HttpResponse;

public final class RadioSystemServiceGetChannelNowPlayingData {

    /**
     * This is an HttpResponse rather than a Response. When the channel has no realtime address,
     * its code is 0 and its body is empty.
     */
    final HttpResponse mHttpResponse;

    final RadioChannelNowPlaying mNowPlaying;

    public RadioSystemServiceGetChannelNowPlayingData(HttpResponse httpResponse, RadioChannelNowPlaying nowPlaying) {
        this.mHttpResponse = httpResponse;
        this.mNowPlaying = nowPlaying;
    }

    public HttpResponse getHttpResponse() {
        return this.mHttpResponse;
    }

    public RadioChannelNowPlaying getNowPlaying() {
        return this.mNowPlaying;
    }

    @Override
    public String toString() {
        return "RadioSystemServiceGetChannelNowPlayingData{" +
                "mHttpResponse=" + mHttpResponse +
                ",mNowPlaying=" + mNowPlaying +
                "}";
    }
}
