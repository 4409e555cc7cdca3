package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * App system service.
 *
 */
public abstract class AppSystemService {

    /**
     * platf is passed to native code as given. The result carries response, customer and upgrade
     * method together.
     */
    public static native AppSystemServicePingData ping(String platf);

    /**
     * Unlike ping, these two calls return no result object.
     */
    public static native void removeAllData();

    public static native void removeTemporaryData();

    public static final class CppProxy extends AppSystemService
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
