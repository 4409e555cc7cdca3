package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalPause;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Local table of listening and reading positions, kept until each is uploaded.
 */
public abstract class PauseRepository {
    /**
     * Stores the pause and returns its id.
     */
    public static native long add(LocalPause localPause);

    /**
     * The finders return a pause with id 0 when none matches.
     */
    public static native LocalPause findByCatalogId(long catalogId);

    public static native LocalPause findById(long id);

    public static native LocalPause findFirstNotUploaded();

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends PauseRepository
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
