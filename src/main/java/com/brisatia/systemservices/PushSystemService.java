/*
 * Static push-registration calls that forward their arguments to matching native methods on the
 * nested CppProxy. sendToServer returns a PushSystemServiceSendToServerData holding a Response,
 * while registerToken returns nothing. CppProxy instances wrap a nonzero nativeRef and free it at
 * most once.
 */
package com.brisatia.systemservices;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PushSystemService {
    /**
     * Send requests to the server for push registration.
     */
    public static PushSystemServiceSendToServerData sendToServer(String os, String token) {
        return CppProxy.sendToServer(os, token);
    }

    /**
     * Registers the device token.
     */
    public static void registerToken(String os, String deviceToken) {
        // Returns void, so unlike sendToServer no Response comes back to the caller.
        CppProxy.registerToken(os, deviceToken);
    }

    private static final class CppProxy extends PushSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected up front, so nativeDestroy is never called with zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet returns the old value, so only the first caller sees false and reaches
            // nativeDestroy. An explicit destroy followed by finalize therefore frees the handle
            // once.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        /**
         * Send requests to the server for push registration.
         */
        public static native PushSystemServiceSendToServerData sendToServer(String os, String token);
        /**
         * Registers the device token.
         */
        public static native void registerToken(String os, String deviceToken);
        private native void nativeDestroy(long nativeRef);
    }
}
