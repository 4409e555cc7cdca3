/*
 * Static entry point for pause data. load and reset take a user id and token, while save takes
 * only a LocalPause. Each method passes its arguments unchanged to the matching static native
 * method on CppProxy and returns the object that native code builds. CppProxy also wraps a native
 * handle released at most once.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.LocalPause;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PauseSystemService {
    public static PauseSystemServiceLoadData load(long userId, String auTokenIntern) {
        return CppProxy.load(userId, auTokenIntern);
    }

    /**
     * Unlike load and reset, no token or user id is passed here; only the LocalPause reaches
     * native code.
     */
    public static PauseSystemServiceSaveData save(LocalPause pauseToSave) {
        return CppProxy.save(pauseToSave);
    }

    public static PauseSystemServiceResetData reset(long userId, String auTokenIntern) {
        return CppProxy.reset(userId, auTokenIntern);
    }

    private static final class CppProxy extends PauseSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Refuses a zero handle so that nativeDestroy never receives zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet returns the previous flag, so only the first caller frees the handle, even
            // under concurrent calls.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Frees the handle if nothing did so earlier, before the superclass finalizer runs.
            _djinni_private_destroy();
            super.finalize();
        }

        public static native PauseSystemServiceLoadData load(long userId, String auTokenIntern);

        public static native PauseSystemServiceSaveData save(LocalPause pauseToSave);

        public static native PauseSystemServiceResetData reset(long userId, String auTokenIntern);

        private native void nativeDestroy(long nativeRef);
    }
}
