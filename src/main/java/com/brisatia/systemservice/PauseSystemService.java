package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalPause;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static native entry points to load, reset and save the pause state of a catalog item.
 */
public abstract class PauseSystemService {
    public static native PauseSystemServiceLoadData load(long catalogId, String filePath);

    /**
     * Like load, reset is keyed by catalog id and file path, while save takes a whole local pause
     * object.
     */
    public static native PauseSystemServiceResetData reset(long catalogId, String filePath);

    public static native PauseSystemServiceSaveData save(LocalPause localPause);

    public static final class CppProxy extends PauseSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused before it can be registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
