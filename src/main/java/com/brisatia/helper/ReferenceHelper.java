package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.ReferenceAction;
import com.brisatia.domain.ReferenceUtm;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads the analytics references (ref_action, utm_*) out of an app link or deep link.
 */
public abstract class ReferenceHelper {
    /**
     * Fields the url does not carry are "".
     */
    public static native ReferenceAction getReferenceActionByUrl(String url);

    public static native ReferenceUtm getReferenceUtmByUrl(String url);

    /**
     * Handle holder only; every ReferenceHelper method is static.
     */
    public static final class CppProxy extends ReferenceHelper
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
