package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every entry point is a static native method, so no instance is needed to call one.
 */
public abstract class PushSystemService {

    public static native PushSystemServiceSendToServerData sendToServer(String pushId, String pushHeader);

    public static native void registerToken(String token, String pushType);

    public static final class CppProxy extends PushSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected before registration, so every built proxy holds a nonzero
            // nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long _nativeRef);
    }
}
