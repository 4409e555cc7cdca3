/*
 * Routes every HTTP request of the core through one shared instance to a platform service. It logs
 * the method and url before the call and the status code after it. setPlatformService must run
 * before the first doRequest; otherwise doRequest throws IllegalStateException. The service field
 * is volatile and is read once per request, so a service swapped mid-request does not affect that
 * request.
 */
package com.brisatia.net.http;

import com.brisatia.util.Logger;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The core's HTTP client. It performs no transfer itself: each request goes to the platform
 * service set at start.
 */
public abstract class HttpClient {

    /**
     * Returns one process-wide instance, so the platform service set at start serves every
     * request of the core.
     */
    public static HttpClient shared() {
        return CppProxy.INSTANCE;
    }

    public abstract void setPlatformService(HttpClientPlatformService platformService);

    /**
     * Blocks until the answer is read, so it must not be called on the main thread.
     */
    public abstract HttpResponse doRequest(HttpRequest request);

    public static final class CppProxy extends HttpClient
    {
        /**
         * The only instance. Both setPlatformService and doRequest act on it, so a service set at
         * start serves every caller of shared().
         */
        private static final CppProxy INSTANCE = new CppProxy(1);

        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private volatile HttpClientPlatformService platformService;

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);

        @Override
        public void setPlatformService(HttpClientPlatformService platformService)
        {
            native_setPlatformService(this.nativeRef, platformService);
        }
        private void native_setPlatformService(long _nativeRef, HttpClientPlatformService platformService)
        {
            this.platformService = platformService;
        }

        @Override
        public HttpResponse doRequest(HttpRequest request)
        {
            return native_doRequest(this.nativeRef, request);
        }
        private HttpResponse native_doRequest(long _nativeRef, HttpRequest request)
        {
            // The field is copied once, so the null check and the call use the same service even
            // if another thread changes it in between.
            HttpClientPlatformService service = this.platformService;
            if (service == null) throw new IllegalStateException("HttpClient platform service is not set");
            // Only method and address are logged: bodies can hold passwords and tokens.
            Logger.d("[HttpClient : doRequest] " + request.getMethod() + " " + request.getUrl());
            HttpResponse response = service.doRequest(request);
            // The url is repeated so the two log lines of one request can be matched. A request
            // that got no HTTP answer logs code 0 here, per the service contract.
            Logger.d("[HttpClient : doRequest] " + response.getCode() + " " + request.getUrl());
            return response;
        }
    }
}
