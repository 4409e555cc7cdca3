/*
 * Offers three static entry points for e-book content. Each passes a catalog id and a queue item
 * id unchanged to a static native method on CppProxy and returns the result object as is. CppProxy
 * follows a handle pattern: it holds a non-zero native reference and frees it at most once,
 * guarded by an atomic flag, either explicitly or on finalization.
 */
package com.brisatia.systemservices;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EbookSystemService {
    public static EbookSystemServiceRequestEbookData requestEbook(long catalogId, String queueItemId) {
        return CppProxy.requestEbook(catalogId, queueItemId);
    }

    public static EbookSystemServiceGetEpubFileData getEpubFile(long catalogId, String queueItemId) {
        return CppProxy.getEpubFile(catalogId, queueItemId);
    }

    public static EbookSystemServiceGetPdfFileData getPdfFile(long catalogId, String queueItemId) {
        return CppProxy.getPdfFile(catalogId, queueItemId);
    }

    private static final class CppProxy extends EbookSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // Only the first call sees the old value as false, so repeated or concurrent calls
            // never free the handle twice.
            boolean _djinni_private_original_value = this.destroyed.getAndSet(true);
            if (_djinni_private_original_value != true) {
                nativeDestroy(this.nativeRef);
            }
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * These are static and need no handle, so the outer forwarders work without any proxy
         * instance.
         */
        public static native EbookSystemServiceRequestEbookData requestEbook(long catalogId, String queueItemId);

        public static native EbookSystemServiceGetEpubFileData getEpubFile(long catalogId, String queueItemId);

        public static native EbookSystemServiceGetPdfFileData getPdfFile(long catalogId, String queueItemId);
    }
}
