package com.brisatia.text;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Text helpers of the core.
 */
public abstract class StringHelper {
    /**
     * Decodes the percent-escapes of a url.
     */
    public static native String decodeUri(String uri);

    /**
     * Handle holder only; every StringHelper method is static.
     */
    public static final class CppProxy extends StringHelper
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
