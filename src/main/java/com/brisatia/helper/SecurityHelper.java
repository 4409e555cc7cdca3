package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Cryptographic helpers of the core: ebook decryption and identifiers.
 */
public abstract class SecurityHelper {
    /**
     * Decrypts one resource of a DRM-protected ebook with the book's key; an empty result means
     * the data could not be decrypted. Callers pass true for protected books.
     */
    public static native byte[] decryptEpubData(byte[] data, boolean isProtected, String key);

    /**
     * A random (version 4) UUID as text.
     */
    public static native String generateUuidV4();

    /**
     * Handle holder only; every SecurityHelper method is static.
     */
    public static final class CppProxy extends SecurityHelper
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
