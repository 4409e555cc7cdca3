/*
 * Offers four static bookmark operations (updateAll, add, update and remove), each forwarding its
 * arguments to a matching static native method and returning that method's result object
 * unchanged. The nested CppProxy owns a native handle that must be nonzero and is released at most
 * once. None of the four operations needs an instance of it.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import com.brisatia.domain.LocalBookmark;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BookmarkSystemService {

    /**
     * userId is a primitive long, so it cannot be null, while the token and locale strings pass
     * through without a null check.
     */
    public static BookmarkSystemServiceUpdateAllData updateAll(long userId, @NonNull String token, @NonNull String locale) {
        return BookmarkSystemService.CppProxy.updateAll(userId, token, locale);
    }

    public static BookmarkSystemServiceAddData add(@NonNull LocalBookmark localBookmark) {
        return BookmarkSystemService.CppProxy.add(localBookmark);
    }

    public static BookmarkSystemServiceUpdateData update(@NonNull LocalBookmark localBookmark) {
        return BookmarkSystemService.CppProxy.update(localBookmark);
    }

    public static BookmarkSystemServiceRemoveData remove(@NonNull LocalBookmark localBookmark) {
        return BookmarkSystemService.CppProxy.remove(localBookmark);
    }

    private static final class CppProxy extends BookmarkSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused so that every live proxy holds a usable handle; construction throws
            // RuntimeException instead.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // The handle is released before super.finalize, so it is freed even if the superclass
            // step throws.
            _djinni_private_destroy();
            super.finalize();
        }

        public static native BookmarkSystemServiceUpdateAllData updateAll(long userId, @NonNull String token, @NonNull String locale);

        public static native BookmarkSystemServiceAddData add(@NonNull LocalBookmark localBookmark);

        public static native BookmarkSystemServiceUpdateData update(@NonNull LocalBookmark localBookmark);

        public static native BookmarkSystemServiceRemoveData remove(@NonNull LocalBookmark localBookmark);
    }
}
