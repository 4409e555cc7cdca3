/*
 * Turns an HttpRequest into an OkHttp call and the answer back into an HttpResponse. It parses the
 * url and adds the parameters, adds headers and cookies, picks the method and body, then runs the
 * call synchronously through one OkHttpClient with a disk cache and fixed timeouts. An invalid url
 * or an I/O failure yields the code-0 response from failed() instead of an exception, so callers
 * see one failure shape.
 */
package com.brisatia.net.http;

import android.content.Context;

import com.brisatia.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Android backend on OkHttp. Parameters go in the query string, cookies in one Cookie header,
 * and the body is sent with the request's Content-Type (JSON when none is given).
 */
public class HttpClientPlatformServiceImpl extends HttpClientPlatformService {
    /**
     * Used only when the request carries no Content-Type header. It sets the body's media type; it
     * does not add a header.
     */
    private static final String DEFAULT_CONTENT_TYPE = "application/json; charset=utf-8";
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes of disk for cached answers.
     */
    private static final long CACHE_SIZE = 10L * 1024L * 1024L;

    private final OkHttpClient client;

    public HttpClientPlatformServiceImpl(Context context) {
        // The cache only keeps what the server marks cacheable, so API answers are not reused
        // unless the server allows it.
        this.client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "http-cache"), CACHE_SIZE))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public HttpResponse doRequest(HttpRequest request) {
        // HttpUrl.parse returns null for text that is not a well-formed http or https url. The
        // request then ends before any network use.
        HttpUrl url = HttpUrl.parse(request.getUrl());
        if (url == null) {
            Logger.e("[HttpClientPlatformServiceImpl : doRequest] Invalid URL: " + request.getUrl());
            return failed(request.getUrl());
        }

        HttpUrl.Builder urlBuilder = url.newBuilder();
        if (request.getParams() != null) {
            for (HttpRequestParam param : request.getParams()) {
                // addQueryParameter encodes the name and value and appends them after any existing
                // query: a url ending in "?a=1" with param b=2 ends in "?a=1&b=2".
                urlBuilder.addQueryParameter(param.getName(), param.getValue());
            }
        }

        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        String contentType = DEFAULT_CONTENT_TYPE;
        if (request.getHeaders() != null) {
            for (HttpHeader header : request.getHeaders()) {
                // The match ignores case. With several Content-Type headers, the last one sets the
                // body's media type.
                if (header.getName().equalsIgnoreCase("Content-Type")) {
                    contentType = header.getValue();
                }
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        if (request.getCookies() != null && !request.getCookies().isEmpty()) {
            StringBuilder cookieHeader = new StringBuilder();
            for (HttpCookie cookie : request.getCookies()) {
                // Cookies are joined with "; " into one header, so a=1 and b=2 send "a=1; b=2".
                // Names and values are appended as they are.
                if (cookieHeader.length() > 0) cookieHeader.append("; ");
                cookieHeader.append(cookie.getName()).append('=').append(cookie.getValue());
            }
            builder.addHeader("Cookie", cookieHeader.toString());
        }

        String methodName = methodName(request.getMethod());
        RequestBody body = null;
        // GET and HEAD must not carry a body in OkHttp; every other method gets one, empty if
        // the request has none.
        if (!methodName.equals("GET") && !methodName.equals("HEAD")) {
            // A missing body becomes an empty one, because OkHttp requires a body for methods such
            // as POST and PUT.
            String text = request.getBody() == null ? "" : request.getBody();
            body = RequestBody.create(text, MediaType.parse(contentType));
        }
        builder.method(methodName, body);

        // try-with-resources closes the response and releases its connection. execute() blocks the
        // calling thread, and string() below reads the whole body into memory.
        try (okhttp3.Response response = client.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody == null ? "" : responseBody.string();
            // The url reported is that of the final request, after any redirects OkHttp followed,
            // and cookies are parsed against that url.
            return new HttpResponse(
                    response.code(),
                    text,
                    response.request().url().toString(),
                    headers(response.headers()),
                    cookies(response.request().url(), response.headers())
            );
        } catch (IOException e) {
            Logger.e("[HttpClientPlatformServiceImpl : doRequest] Request failed: " + request.getUrl() + " " + e);
            return failed(request.getUrl());
        }
    }

    private static String methodName(HttpMethod method) {
        if (method == null) return "GET";
        // The enum names are METHOD_<verb>.
        return method.name().substring("METHOD_".length());
    }

    private static ArrayList<HttpHeader> headers(Headers headers) {
        ArrayList<HttpHeader> list = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            list.add(new HttpHeader(headers.name(i), headers.value(i)));
        }
        return list;
    }

    private static ArrayList<HttpCookie> cookies(HttpUrl url, Headers headers) {
        ArrayList<HttpCookie> list = new ArrayList<>();
        // Cookie.parseAll reads every Set-Cookie header and drops cookies not valid for the url.
        // Only name and value are kept, so attributes such as expiry are not carried over.
        for (Cookie cookie : Cookie.parseAll(url, headers)) {
            list.add(new HttpCookie(cookie.name(), cookie.value()));
        }
        return list;
    }

    private static HttpResponse failed(String url) {
        // Code 0 with an empty body and no headers or cookies is the no-answer result that
        // HttpClientPlatformService promises. The url is echoed unchanged.
        return new HttpResponse(0, "", url, new ArrayList<HttpHeader>(), new ArrayList<HttpCookie>());
    }
}
