/*
 * Static entry point for news item lookups. Each public method forwards its arguments unchanged to
 * the static native method of the same name on CppProxy and returns the object that native code
 * builds. CppProxy also owns a native handle that is released at most once.
 */
package com.brisatia.systemservices;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NewsSystemService {
    /**
     * offset and limit go to native code exactly as given; no range check is made here, so
     * negative or zero values are not caught in Java.
     */
    public static NewsSystemServiceGetListByChannelIdData getListByChannelId(long newsChannelId, int offset, int limit, String auTokenIntern) {
        return CppProxy.getListByChannelId(newsChannelId, offset, limit, auTokenIntern);
    }

    public static NewsSystemServiceGetByNewsItemIdData getByNewsItemId(long newsItemId) {
        return CppProxy.getByNewsItemId(newsItemId);
    }

    private static final class CppProxy extends NewsSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected so that nativeDestroy is only ever handed a non-zero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // The atomic getAndSet ensures that repeated or concurrent calls, including the one
            // from finalize, free the handle only once.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native NewsSystemServiceGetListByChannelIdData getListByChannelId(long newsChannelId, int offset, int limit, String auTokenIntern);

        public static native NewsSystemServiceGetByNewsItemIdData getByNewsItemId(long newsItemId);

        private native void nativeDestroy(long nativeRef);
    }
}
