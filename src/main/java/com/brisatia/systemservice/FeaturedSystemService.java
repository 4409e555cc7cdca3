package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FeaturedSystemService {

    /**
     * Both lookups, by id or by name, return the same FeaturedSystemServiceGetData type.
     */
    public static native FeaturedSystemServiceGetData getDataById(long featuredId,
            String subscriptionCode);

    public static native FeaturedSystemServiceGetData getDataByName(String featuredName,
            String subscriptionCode);

    public static final class CppProxy extends FeaturedSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero nativeRef throws a RuntimeException before the proxy registers.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
