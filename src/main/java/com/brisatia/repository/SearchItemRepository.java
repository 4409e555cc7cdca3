/*
 * Adds search history entries to search_item through LocalDatabase.insert and returns the id it
 * gives back. Nothing here reads, changes or removes entries.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.SearchItem;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Local table of the search history.
 */
public abstract class SearchItemRepository {
    /**
     * Stores the entry and returns its id.
     */
    public static long insert(SearchItem searchItem) {
        // No key column is passed, unlike the save calls of the other repositories, so entries
        // with the same text are not merged here.
        return LocalDatabase.insert("search_item", searchItem);
    }

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends SearchItemRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static void nativeDestroy(long nativeRef) {
            // There is no native object behind a repository: nothing to free.
        }
    }
}
