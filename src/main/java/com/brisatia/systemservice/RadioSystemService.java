/*
 * Fetches radio data: categories with a featured channel, one category's channels and products,
 * one channel by id, and what a channel is playing now. Three of the calls go through ApiClient
 * and turn parts of the answer's data object into domain records with RecordJson, wrapping them
 * with the Response in a result holder. The now-playing call sends its own GET through HttpClient
 * to the channel's realtime address and keeps the raw HttpResponse instead. CppProxy holds a
 * nonzero native reference.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Product;
import com.brisatia.domain.RadioCategory;
import com.brisatia.domain.RadioChannel;
import com.brisatia.domain.RadioChannelNowPlaying;
import com.brisatia.net.http.HttpClient;
import com.brisatia.net.http.HttpCookie;
import com.brisatia.net.http.HttpHeader;
import com.brisatia.net.http.HttpMethod;
import com.brisatia.net.http.HttpRequest;
import com.brisatia.net.http.HttpRequestParam;
import com.brisatia.net.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All calls are static methods that return a result holder, so no instance is needed.
 */
public abstract class RadioSystemService {

    public static RadioSystemServiceGetCategoriesData getCategories() {
        ApiClient.Result result = ApiClient.get("/radio/categories");
        // The featured channel and the category list come from the same answer, read from its
        // featuredChannel object and its categories array.
        return new RadioSystemServiceGetCategoriesData(result.response,
                RecordJson.fromJson(result.data.optJSONObject("featuredChannel"), RadioChannel.class),
                RecordJson.listFromJson(result.data.optJSONArray("categories"), RadioCategory.class));
    }

    public static RadioSystemServiceGetChannelsByCategoryData getChannelsByCategory(long categoryId) {
        ApiClient.Result result = ApiClient.get("/radio/categories/" + categoryId);
        return new RadioSystemServiceGetChannelsByCategoryData(result.response,
                RecordJson.fromJson(result.data.optJSONObject("category"), RadioCategory.class),
                RecordJson.listFromJson(result.data.optJSONArray("channels"), RadioChannel.class),
                RecordJson.listFromJson(result.data.optJSONArray("products"), Product.class));
    }

    /**
     * Takes a whole RadioChannel rather than an id, unlike getChannelById: what plays now is read
     * from the channel's own realtime address, so the answer is the plain HTTP response. A channel
     * without that address, or an answer that cannot be read, gives an invalid now-playing.
     */
    public static RadioSystemServiceGetChannelNowPlayingData getChannelNowPlaying(RadioChannel channel) {
        // A null channel is handled the same way as a channel with no realtime address.
        String url = channel == null ? "" : channel.getRealtimeUrl();
        if (url == null || url.isEmpty()) {
            // No request is sent on this path. The holder gets a built HttpResponse with code 0,
            // empty strings and no headers or cookies.
            return new RadioSystemServiceGetChannelNowPlayingData(
                    new HttpResponse(0, "", "", new ArrayList<HttpHeader>(), new ArrayList<HttpCookie>()),
                    RecordJson.fromJson(null, RadioChannelNowPlaying.class));
        }
        ArrayList<HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpHeader("Accept", "application/json"));
        // This is a plain GET that sends only an Accept header, with no params, cookies or body.
        HttpResponse response = HttpClient.shared().doRequest(new HttpRequest(url, HttpMethod.METHOD_GET,
                new ArrayList<HttpRequestParam>(), headers, new ArrayList<HttpCookie>(), ""));
        JSONObject nowPlaying = null;
        // Only a 2xx code with a non-empty body is parsed. A 404, or a 204 with an empty body,
        // leaves nowPlaying null, but the response is still returned.
        if (response.getCode() >= 200 && response.getCode() <= 299 && response.getBody() != null && !response.getBody().isEmpty()) {
            try {
                // The record sits under data.nowPlaying; if either key is missing, nowPlaying
                // stays null.
                JSONObject data = new JSONObject(response.getBody()).optJSONObject("data");
                nowPlaying = data == null ? null : data.optJSONObject("nowPlaying");
            } catch (JSONException e) {
                // A body that is not valid JSON falls back to null instead of throwing.
                nowPlaying = null;
            }
        }
        return new RadioSystemServiceGetChannelNowPlayingData(response, RecordJson.fromJson(nowPlaying, RadioChannelNowPlaying.class));
    }

    public static RadioSystemServiceGetChannelData getChannelById(long channelId) {
        // The id goes straight into the path, so channel 42 requests /radio/channels/42; the
        // answer's channel object is then read.
        ApiClient.Result result = ApiClient.get("/radio/channels/" + channelId);
        return new RadioSystemServiceGetChannelData(result.response,
                RecordJson.fromJson(result.data.optJSONObject("channel"), RadioChannel.class));
    }

    public static final class CppProxy extends RadioSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero reference is refused before anything is stored or registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration comes after nativeRef is set, so the manager only ever sees a fully
            // built proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long _nativeRef);
    }
}
