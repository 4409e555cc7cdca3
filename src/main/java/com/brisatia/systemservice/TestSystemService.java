package com.brisatia.systemservice;

import java.util.concurrent.atomic.AtomicBoolean;

import com.brisatia.core.ApiClient;

/**
 * Static entry points that each ask the API for an answer with a fixed status code.
 */
public abstract class TestSystemService {
    /**
     * returns response with status code = 404
     */
    public static TestSystemServiceGetResponse404 getResponse404() {
        // The status code comes from the API; this side does not check it.
        return CppProxy.getResponse404();
    }

    /**
     * returns response with status code = 500
     */
    public static TestSystemServiceGetResponse500 getResponse500() {
        // Each result type is separate, so callers can tell the cases apart by type.
        return CppProxy.getResponse500();
    }

    /**
     * returns response with status code = 200
     */
    public static TestSystemServiceGetResponse200 getResponse200() {
        // Runs synchronously like the other service calls.
        return CppProxy.getResponse200();
    }

    /**
     * Native handle wrapper; the static test calls use no instance.
     */
    private static final class CppProxy extends TestSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at construction.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // Only the first destroy call frees the native object.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            // Frees the handle at collection if it was not released earlier.
            _djinni_private_destroy();
            super.finalize();
        }
        /**
         * returns response with status code = 404
         */
        public static TestSystemServiceGetResponse404 getResponse404() {
            return new TestSystemServiceGetResponse404(ApiClient.get("/test/404").response);
        }
        /**
         * returns response with status code = 500
         */
        public static TestSystemServiceGetResponse500 getResponse500() {
            return new TestSystemServiceGetResponse500(ApiClient.get("/test/500").response);
        }
        /**
         * returns response with status code = 200
         */
        public static TestSystemServiceGetResponse200 getResponse200() {
            return new TestSystemServiceGetResponse200(ApiClient.get("/test/200").response);
        }
        private native void nativeDestroy(long nativeRef);
    }
}
