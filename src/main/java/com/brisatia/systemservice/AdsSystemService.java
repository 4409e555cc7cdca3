package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ads system service.
 *
 */
public abstract class AdsSystemService {

    /**
     * This static native entry needs no instance, so the CppProxy below, which has no instance
     * methods, is never needed to call it.
     */
    public static native AdsSystemServiceGetInfoData getInfo(String clientVersion, String platform, String adUnit);

    public static final class CppProxy extends AdsSystemService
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
