package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalPause;
import com.brisatia.domain.RemotePause;

/**
 * Helper for  generation methods to the local pause class
 */
public abstract class LocalPauseHelper {
    /**
     * create a empty local pause
     */
    public static native LocalPause create();

    /**
     * creates a new local pause from remote pause
     */
    public static native LocalPause createFromRemotePause(RemotePause remotePause, String marketplaceApiUrl);

    /**
     * Wraps a native handle; both pause factories above are static.
     */
    public static final class CppProxy extends LocalPauseHelper
    {
        private CppProxy(long nativeRef)
        {
            // Zero is refused before the handle is stored or registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Ties native release to this proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
