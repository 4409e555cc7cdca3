package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalBookmark;
import com.brisatia.domain.RemoteBookmark;

import java.util.Date;
import java.util.HashMap;

/**
 * Helper for  generation methods to the local bookmark class
 */
public abstract class LocalBookmarkHelper {
    /**
     * create a empty local bookmark
     */
    public static LocalBookmark create() {
        Date now = new Date();
        return new LocalBookmark(0, 0, 0, "", 0, 0, now, "", "", 0, false, false, "", new HashMap<>(), now, now);
    }
    /**
     * create a new local bookmark from a remote bookmark
     */
    public static LocalBookmark createFromRemoteBookmark(RemoteBookmark remoteBookmark, String token) {
        // The callers pass the customer's token as the second argument; the bookmark belongs to it.
        // It came from the server, so it counts as uploaded.
        return new LocalBookmark(0, remoteBookmark.getChapterId(), remoteBookmark.getCatalogId(),
                remoteBookmark.getCatalogType(), remoteBookmark.getTime(), remoteBookmark.getId(),
                remoteBookmark.getBookmarkedAt(), token, remoteBookmark.getNotes(),
                remoteBookmark.getRevision(), true, remoteBookmark.getRemoved(), remoteBookmark.getType(),
                remoteBookmark.getData() == null ? new HashMap<>() : new HashMap<>(remoteBookmark.getData()), remoteBookmark.getCreatedAt(), remoteBookmark.getUpdatedAt());
    }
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
