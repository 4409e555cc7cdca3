package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EbookSystemService {

    /**
     * getEpubFile and getPdfFile take the same readCode and subscriptionCode pair; requestEbook is
     * keyed by magazineId instead.
     */
    public static native EbookSystemServiceGetEpubFileData getEpubFile(long readCode,
            String subscriptionCode);

    public static native EbookSystemServiceGetPdfFileData getPdfFile(long readCode,
            String subscriptionCode);

    public static native EbookSystemServiceRequestEbookData requestEbook(long magazineId,
            String partnerCode);

    public static final class CppProxy extends EbookSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // Rejects a zero native handle before registering it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
