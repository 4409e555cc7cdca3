package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.FindawayLicence;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Licence records keyed by catalog id; unlike the other repositories, insert returns no id.
 */
abstract public class FindawayLicenceRepository
{
    public static native void truncate();

    public static native void insert(FindawayLicence findawayLicence);

    public static native void update(long id, FindawayLicence findawayLicence);

    /**
     * Both add and insert exist; they differ only in native code.
     */
    public static native void add(FindawayLicence findawayLicence);

    /**
     * Checks existence without loading the record.
     */
    public static native boolean hasByCatalogId(long catalogId);

    public static native void removeByCatalogId(long catalogId);

    public static native FindawayLicence findByCatalogId(long catalogId);

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends FindawayLicenceRepository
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
