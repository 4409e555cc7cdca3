/*
 * Wraps each response body in an OkHttpProgressResponseBody tied to the given listener, so reading
 * the body can report progress.
 */
package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.io.okhttp.OkHttpProgressListener
import br.com.brisatia.ubookapp.io.okhttp.OkHttpProgressResponseBody
import okhttp3.Interceptor
import okhttp3.Response

internal class ProgressResponseInterceptor(
    private val progressListener: OkHttpProgressListener
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Only the body is replaced, and body!! throws if it is null.
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
            .body(
                OkHttpProgressResponseBody(
                    originalResponse.body!!, progressListener
                )
            )
            .build()
    }

}
