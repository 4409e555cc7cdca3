package com.brisatia.net.http;

/**
 * Platform hook that performs the core's HTTP requests; HttpClient hands every request to it.
 */
public abstract class HttpClientPlatformService {
    /**
     * Runs the request on the calling thread and returns when the answer is read. A request that
     * gets no HTTP answer (no network, bad address) returns code 0 and an empty body.
     */
    public abstract HttpResponse doRequest(HttpRequest request);
}
