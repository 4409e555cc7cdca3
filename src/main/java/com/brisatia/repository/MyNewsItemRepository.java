package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.MyNewsItem;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Saved news items, keyed by both a row id and a news item id.
 */
abstract public class MyNewsItemRepository
{
    public static native void truncate();

    /**
     * add and insert both return a long id; they differ only in native code.
     */
    public static native long add(MyNewsItem myNewsItem);

    public static native void update(long id, MyNewsItem myNewsItem);

    public static native long insert(MyNewsItem myNewsItem);

    public static native void removeByNewsItemId(long newsItemId);

    public static native void removeById(long id);

    public static native MyNewsItem findByNewsItemId(long newsItemId);

    public static native MyNewsItem findById(long id);

    public static native boolean hasByNewsItemId(long newsItemId);

    /**
     * Clears the downloaded flag on every item at once.
     */
    public static native void setAllNotDownloaded();

    /**
     * Sets the removed flag by news item id, unlike removeById, which takes a row id.
     */
    public static native void setRemovedByNewsItemId(long newsItemId, boolean removed);

    public static native void setDownloadedByNewsItemId(long newsItemId, boolean downloaded);

    /**
     * Returns the newest items first.
     */
    public static native ArrayList<MyNewsItem> findAllOrderByCreatedAtDesc();

    public static native ArrayList<MyNewsItem> findAll();

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends MyNewsItemRepository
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
