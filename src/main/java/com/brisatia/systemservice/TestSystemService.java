package com.brisatia.systemservice;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static entry points that each return a fixed status response, forwarded to native code.
 */
public abstract class TestSystemService {
    /**
     * returns response with status code = 404
     */
    public static TestSystemServiceGetResponse404 getResponse404() {
        // The status code comes from native code; this side does not check it.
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
        public static native TestSystemServiceGetResponse404 getResponse404();
        /**
         * returns response with status code = 500
         */
        public static native TestSystemServiceGetResponse500 getResponse500();
        /**
         * returns response with status code = 200
         */
        public static native TestSystemServiceGetResponse200 getResponse200();
        private native void nativeDestroy(long nativeRef);
    }
}
