/*
 * Declares two static native methods that take an HttpResponse and a cache group name; the first
 * returns an HttpResponse and the second returns nothing. Their work is done in native code.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.net.http.HttpResponse;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Cache service for HTTP responses, grouped by cache group.
 *
 */
public abstract class CacheSystemService {

    public static native HttpResponse getHttpResponse(HttpResponse response, String cacheGroup);

    public static native void setHttpResponse(HttpResponse response, String cacheGroup);

    /**
     * The proxy holds a nonzero native reference registered with NativeObjectManager. Construction
     * is private, so Java code elsewhere cannot create one.
     */
    public static final class CppProxy extends CacheSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
