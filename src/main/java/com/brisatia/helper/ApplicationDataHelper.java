/*
 * Reads and writes two flags, explore mode and kids mode, kept in the ApplicationData record that
 * ApplicationCore.shared() holds. Each getter reports false while the core has no record yet. Each
 * setter builds a new record from its one changed flag plus the other flag read back from the
 * current record, then hands that to the core, so the untouched flag survives the call.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApplicationCore;
import com.brisatia.domain.ApplicationData;

/**
 * Application data helper
 */
public abstract class ApplicationDataHelper {
    /**
     * create new
     */
    public static ApplicationData create() {
        // Both flags start off; the first argument is explore mode and the second kids mode, the
        // same order the setters pass them.
        return new ApplicationData(false, false);
    }

    /**
     * check if explore mode is enabled
     */
    public static boolean isExploreMode() {
        ApplicationData current = ApplicationCore.shared().getApplicationData();
        return current != null && current.getExploreMode();
    }
    /**
     * set explore mode
     */
    public static void setExploreMode(boolean exploreModeEnabled) {
        ApplicationData current = ApplicationCore.shared().getApplicationData();
        // With no stored record the kids flag counts as off, so the first explore change also
        // writes kids mode as false.
        boolean kidsMode = current != null && current.getKidsMode();
        ApplicationCore.shared().setApplicationData(new ApplicationData(exploreModeEnabled, kidsMode));
    }
    /**
     * check if kids mode is enabled
     */
    public static boolean isKidsMode() {
        ApplicationData current = ApplicationCore.shared().getApplicationData();
        return current != null && current.getKidsMode();
    }
    /**
     * set kids mode
     */
    public static void setKidsMode(boolean kidsModeEnabled) {
        ApplicationData current = ApplicationCore.shared().getApplicationData();
        boolean exploreMode = current != null && current.getExploreMode();
        // The record is immutable, so the mode change replaces it and keeps the explore flag.
        ApplicationCore.shared().setApplicationData(new ApplicationData(exploreMode, kidsModeEnabled));
    }

    public static final class CppProxy extends ApplicationDataHelper
    {
        private CppProxy(long nativeRef)
        {
            // A zero reference throws before anything is stored, so every proxy holds a nonzero
            // native handle, and only that handle is registered with NativeObjectManager.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
