/*
 * Receives one callback before an HTTP request and another with the request and its response.
 * CppProxy implements both callbacks by passing its stored native reference and the arguments to
 * native methods, so the logging work happens in native code.
 */
package com.brisatia.net.http;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

abstract public class HttpClientLogger
{

    abstract public void onRequest(
            HttpRequest request
    );

    abstract public void onResponse(
            HttpRequest request,
            HttpResponse response
    );

    public static final class CppProxy extends HttpClientLogger
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero reference is refused before anything is stored or registered, so
            // NativeObjectManager never receives a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);

        @Override
        public void onRequest(HttpRequest request)
        {
            // Each call passes this proxy's reference along with the request.
            native_onRequest(this.nativeRef, request);
        }
        private native void native_onRequest(long _nativeRef, HttpRequest request);

        @Override
        public void onResponse(HttpRequest request, HttpResponse response)
        {
            native_onResponse(this.nativeRef, request, response);
        }
        private native void native_onResponse(long _nativeRef, HttpRequest request, HttpResponse response);
    }
}
