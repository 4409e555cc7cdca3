package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.io.okhttp.OkHttpProgressListener
import br.com.brisatia.ubookapp.io.okhttp.OkHttpProgressResponseBody

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Wraps each response body so reading it reports progress to the listener.
 */
class ProgressResponseInterceptor(private val progressListener: OkHttpProgressListener) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The response is rebuilt with the wrapped body; the original body is passed in, not read
        // here.
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
                .body(OkHttpProgressResponseBody(originalResponse.body!!, progressListener))
                .build()
    }
}
