package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalPause;
import com.brisatia.domain.RemotePause;

import java.util.Date;
import java.util.HashMap;

/**
 * Helper for  generation methods to the local pause class
 */
public abstract class LocalPauseHelper {
    /**
     * create a empty local pause
     */
    public static LocalPause create() {
        Date now = new Date();
        return new LocalPause(0, 0, 0, "", 0, now, "", false, "", 0, "", new HashMap<>(), now);
    }
    /**
     * creates a new local pause from remote pause
     */
    public static LocalPause createFromRemotePause(RemotePause remotePause, String token) {
        // The callers pass the customer's token as the second argument; the pause belongs to it.
        // It came from the server, so it counts as uploaded.
        return new LocalPause(0, remotePause.getChapterId(), remotePause.getCatalogId(), remotePause.getCatalogType(),
                remotePause.getTime(), remotePause.getPausedAt(), token, true, remotePause.getType(),
                remotePause.getSeasonId(), remotePause.getChapterOrder(), remotePause.getData() == null ? new HashMap<>() : new HashMap<>(remotePause.getData()), new Date());
    }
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
