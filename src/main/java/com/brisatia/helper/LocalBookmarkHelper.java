package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalBookmark;
import com.brisatia.domain.RemoteBookmark;

/**
 * Helper for  generation methods to the local bookmark class
 */
public abstract class LocalBookmarkHelper {
    /**
     * create a empty local bookmark
     */
    public static native LocalBookmark create();

    /**
     * create a new local bookmark from a remote bookmark
     */
    public static native LocalBookmark createFromRemoteBookmark(RemoteBookmark remoteBookmark, String marketplaceApiUrl);

    /**
     * Wraps a native handle; both factories above are static.
     */
    public static final class CppProxy extends LocalBookmarkHelper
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
