/*
 * Sends retail media HTTP requests through Volley and exposes each one as a suspending call that
 * returns the response body as a string. sendRequest wraps a RetailMediaProviderRequest in a
 * RetailMediaStringRequest, which supplies the body, content type and headers. It binds the
 * success and error listeners to the coroutine continuation. All clients share one lazily created
 * RequestQueue, and cancelling the calling coroutine cancels the queued Volley request.
 */
package com.appsamurai.storyly.retailmedia.network

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

internal class RetailMediaNetworkClient(context: Context) {

    private val requestQueue: RequestQueue = sharedQueue(context)

    companion object {
        // Volatile so the unlocked first read in sharedQueue sees a queue published by another
        // thread; the second check inside synchronized stops two threads from each creating a
        // queue.
        @Volatile
        private var sharedRequestQueue: RequestQueue? = null

        // One queue serves every client so dispatcher threads are started only once.
        private fun sharedQueue(context: Context): RequestQueue =
            sharedRequestQueue ?: synchronized(this) {
                // The application context is used so the shared queue does not keep the first
                // caller's context alive.
                sharedRequestQueue ?: Volley.newRequestQueue(context.applicationContext)
                    .also { sharedRequestQueue = it }
            }
    }

    class RetailMediaStringRequest(private val request: RetailMediaProviderRequest,
                                   method: Int,
                                   url: String,
                                   listener: Response.Listener<String>,
                                   errorListener: Response.ErrorListener): StringRequest(
        method,
        url,
        listener,
        errorListener
    ) {

        override fun getBodyContentType(): String? {
            // With no body, no content type is declared.
            return if (request.body != null) "application/json" else null
        }

        override fun getBody(): ByteArray? {
            return request.body?.toByteArray(Charsets.UTF_8)
        }

        override fun getHeaders(): MutableMap<String, String> {
            // Copies the headers into a new mutable map, because Volley's signature requires one.
            return request.headers.toMutableMap()
        }
    }

    private class ResponseContinuationListener(
        private val continuation: CancellableContinuation<String>
    ): Response.Listener<String> {

        override fun onResponse(response: String) {
            continuation.resume(response)
        }
    }

    private class ErrorContinuationListener(
        private val continuation: CancellableContinuation<String>
    ): Response.ErrorListener {

        override fun onErrorResponse(error: VolleyError?) {
            // Include the HTTP status code in the message when a response was received
            val statusCode = error?.networkResponse?.statusCode
            // A 404 reply, for example, gives "Retail media request failed. HTTP 404"; with no
            // network response the status part is left out.
            val message = statusCode?.let { "Retail media request failed. HTTP $it" }
                ?: "Retail media request failed."

            // The VolleyError is kept as the cause of the IOException.
            continuation.resumeWithException(IOException(message, error))
        }
    }

    suspend fun sendRequest(request: RetailMediaProviderRequest): String {
        return suspendCancellableCoroutine { continuation ->
            val stringRequest = RetailMediaStringRequest(
                request, request.method, request.url,
                ResponseContinuationListener(continuation),
                ErrorContinuationListener(continuation)
            )

            // Uses a 10 second timeout, one retry and a backoff multiplier of 1, so the retry
            // keeps the same timeout.
            stringRequest.retryPolicy = DefaultRetryPolicy(
                10000, 1, 1f
            )
            stringRequest.setShouldRetryConnectionErrors(true)
            stringRequest.setShouldRetryServerErrors(true)
            stringRequest.setShouldCache(false)

            // This is registered before the request is queued, so a cancelled coroutine also
            // cancels the Volley request.
            continuation.invokeOnCancellation {
                stringRequest.cancel()
            }

            requestQueue.add(stringRequest)
        }
    }
}
