/*
 * Sends the app's API calls and turns each answer into a Result that callers can read without null
 * checks. get and post go through send, which joins the marketplace API address and the path, adds
 * headers taken from ApplicationCore's current state, and passes the request to the shared
 * HttpClient. result then parses the JSON envelope, decides success, and reads "error" through
 * RecordJson. A missing address, an empty body or a body that is not JSON all produce a failed
 * Response rather than an exception.
 */
package com.brisatia.core;

import com.brisatia.domain.Customer;
import com.brisatia.domain.DeviceData;
import com.brisatia.domain.Marketplace;
import com.brisatia.domain.Response;
import com.brisatia.domain.ResponseError;
import com.brisatia.helper.MarketplaceHelper;
import com.brisatia.net.http.HttpClient;
import com.brisatia.net.http.HttpCookie;
import com.brisatia.net.http.HttpHeader;
import com.brisatia.net.http.HttpMethod;
import com.brisatia.net.http.HttpRequest;
import com.brisatia.net.http.HttpRequestParam;
import com.brisatia.net.http.HttpResponse;
import com.brisatia.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the core's calls to the app's API through HttpClient and reads the answer envelope:
 * {"success": bool, "message": key, "error": {"code", "message"}, "data": {...}}.
 *
 * Requests carry a JSON body and the headers Accept, Content-Type, X-Marketplace (the current
 * marketplace id), X-Device-Id and, for a logged customer, Authorization: Bearer token.
 */
public final class ApiClient {

    private ApiClient() {
    }

    /**
     * The answer of one call: the Response record and the "data" object, which is empty (never
     * null) when the server sent none.
     */
    public static final class Result {
        /**
         * The parsed envelope flags together with the raw HttpResponse, so callers can still see
         * the HTTP code.
         */
        public final Response response;
        /**
         * Either the envelope's "data" object or a new empty one, so callers can call opt methods
         * on it directly.
         */
        public final JSONObject data;

        Result(Response response, JSONObject data) {
            this.response = response;
            this.data = data;
        }
    }

    /**
     * No JSON body is sent; the request carries an empty body string, but the JSON headers are
     * still added.
     */
    public static Result get(String path) {
        return send(HttpMethod.METHOD_GET, path, null);
    }

    /**
     * A null body is sent as an empty string, the same as a GET.
     */
    public static Result post(String path, JSONObject body) {
        return send(HttpMethod.METHOD_POST, path, body);
    }

    /**
     * Builds a JSON body from alternating keys and values.
     */
    public static JSONObject body(Object... keysAndValues) {
        // Pairs are read two at a time and a trailing key with no value is ignored, so body("a",
        // 1, "b") gives {"a":1}; a key that is not a String throws ClassCastException.
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                // A null value is stored as JSONObject.NULL, so the key is sent as "key": null
                // instead of being dropped, which is what org.json does when put is given null.
                json.put((String) keysAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            // org.json rejects values such as NaN or infinite doubles; the error is rethrown
            // unchecked so callers need no try block.
            throw new IllegalArgumentException("Invalid JSON body value", e);
        }
        return json;
    }

    private static Result send(HttpMethod method, String path, JSONObject body) {
        String baseUrl = MarketplaceHelper.getMarketplaceApiUrl();
        if (baseUrl.isEmpty()) {
            // Without an API address there is nothing to call; the caller gets a failed response
            // with code 0, as for an unreachable server.
            Logger.e("[ApiClient : send] The API address (system property brisatia.api.url) is not set");
            return result(new HttpResponse(0, "", path, new ArrayList<HttpHeader>(),
                    new ArrayList<HttpCookie>()));
        }

        // The base address and the path are joined with nothing added between them, so exactly one
        // of them must supply the separating slash.
        HttpRequest request = new HttpRequest(
                baseUrl + path,
                method,
                new ArrayList<HttpRequestParam>(),
                headers(),
                new ArrayList<HttpCookie>(),
                body == null ? "" : body.toString()
        );

        return result(HttpClient.shared().doRequest(request));
    }

    /**
     * Built again for every request, so a login, logout or marketplace change applies from the
     * next call on; the marketplace, device and customer headers are each left out while that
     * value is null.
     */
    private static ArrayList<HttpHeader> headers() {
        ArrayList<HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpHeader("Accept", "application/json"));
        headers.add(new HttpHeader("Content-Type", "application/json; charset=utf-8"));

        ApplicationCore core = ApplicationCore.shared();
        Marketplace marketplace = core.getMarketplace();
        if (marketplace != null) {
            headers.add(new HttpHeader("X-Marketplace", marketplace.getMarketplaceId()));
        }
        DeviceData deviceData = core.getDeviceData();
        if (deviceData != null) {
            headers.add(new HttpHeader("X-Device-Id", deviceData.getUniqueIdentifier()));
        }
        Customer customer = core.getCustomer();
        // A customer with an empty token is sent without Authorization, the same as a guest.
        if (customer != null && !customer.getToken().isEmpty()) {
            headers.add(new HttpHeader("Authorization", "Bearer " + customer.getToken()));
        }
        return headers;
    }

    /**
     * Works the same for the synthetic code-0 response from send and for real answers.
     */
    private static Result result(HttpResponse httpResponse) {
        JSONObject envelope = null;
        String body = httpResponse.getBody();
        // With an empty body there is no envelope, so the call counts as failed and message, error
        // and data take their empty values.
        if (body != null && !body.isEmpty()) {
            try {
                envelope = new JSONObject(body);
            } catch (JSONException e) {
                // A body that is not the JSON envelope (an HTML error page, say) counts as a
                // failed call; the HTTP code stays in the response for the app's messages.
                Logger.w("[ApiClient : result] Answer is not JSON: " + httpResponse.getUrl());
            }
        }

        // All three conditions must hold: a 200 answer with "success": false fails, and so does a
        // 500 answer with "success": true.
        boolean success = envelope != null
                && httpResponse.getCode() >= 200 && httpResponse.getCode() <= 299
                && envelope.optBoolean("success", false);
        String message = envelope == null ? "" : envelope.optString("message", "");
        JSONObject errorJson = envelope == null ? null : envelope.optJSONObject("error");
        // RecordJson turns a null object into a default ResponseError, so error is never null; the
        // errorJson != null flag passed to Response records whether the server actually sent one.
        ResponseError error = RecordJson.fromJson(errorJson, ResponseError.class);
        JSONObject data = envelope == null ? null : envelope.optJSONObject("data");

        Response response = new Response(success, message, errorJson != null, error, httpResponse);
        // data is replaced by an empty object when missing or not an object, so Result.data is
        // never null.
        return new Result(response, data == null ? new JSONObject() : data);
    }
}
