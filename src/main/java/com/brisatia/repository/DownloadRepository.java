package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Download;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Download records, looked up by id, catalog id, catalog plus chapter, or news item id.
 */
abstract public class DownloadRepository
{
    public static native void truncate();

    public static native long insert(Download download);

    public static native void update(long id, Download download);

    public static native void setSizeInBytesById(long id, long sizeInBytes);

    /**
     * Only this setter returns a boolean; what true means is fixed by native code.
     */
    public static native boolean setDataValueById(long id, String key, String value);

    public static native void setDownloadedById(long id, boolean downloaded);

    /**
     * Sets the downloaded flag on every record matching the catalog id, not just one.
     */
    public static native void setDownloadedByCatalogId(long catalogId, boolean downloaded);

    public static native void setDownloadedByNewsItemId(long newsItemId, boolean downloaded);

    public static native void setDownloadedByCatalogIdAndChapterId(long catalogId, long chapterId, boolean downloaded);

    public static native void removeById(long id);

    public static native void removeByCatalogId(long catalogId);

    public static native void removeByNewsItemId(long newsItemId);

    public static native Download findById(long id);

    public static native Download findByCatalogId(long catalogId);

    public static native Download findByCatalogIdAndChapterId(long catalogId, long chapterId);

    public static native Download findByNewsItemId(long newsItemId);

    /**
     * Counts records whose downloaded flag equals the given value, so false counts records not
     * downloaded.
     */
    public static native int countDownloadedByCatalogId(long catalogId, boolean downloaded);

    public static native int countDownloadedByCatalogIdAndChapterId(long catalogId, long chapterId, boolean downloaded);

    public static native int countDownloadedByNewsItemId(long newsItemId, boolean downloaded);

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends DownloadRepository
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
