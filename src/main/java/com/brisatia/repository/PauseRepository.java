/*
 * Keeps listening and reading positions in local_pause, one row per catalog id, and drives their
 * upload. findFirstNotUploaded hands out the unsent row with the lowest id, the caller sends it,
 * and setUploadedById flags it so the next call moves on to another. The other finders look a
 * pause up by catalog id or by id.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalPause;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Local table of listening and reading positions, kept until each is uploaded.
 */
public abstract class PauseRepository {
    /**
     * Stores the pause in place of the one kept for the same catalog id, and returns its id.
     */
    public static long add(LocalPause localPause) {
        // catalogId is the match column, so a new pause for a catalog takes the place of the
        // earlier one instead of adding a row.
        return LocalDatabase.save("local_pause", localPause, "catalogId");
    }

    /**
     * The finders return a pause with id 0 when none matches.
     */
    public static LocalPause findByCatalogId(long catalogId) {
        // Newest pausedAt comes first, with the higher id breaking ties, so the latest pause wins
        // if a catalog id ever has several rows.
        return LocalDatabase.first(LocalPause.class, "SELECT * FROM local_pause WHERE catalogId = ? ORDER BY pausedAt DESC, id DESC", catalogId);
    }

    public static LocalPause findById(long id) {
        return LocalDatabase.first(LocalPause.class, "SELECT * FROM local_pause WHERE id = ? ORDER BY id", id);
    }

    public static LocalPause findFirstNotUploaded() {
        return LocalDatabase.first(LocalPause.class, "SELECT * FROM local_pause WHERE uploaded = 0 ORDER BY id");
    }

    /**
     * Marks a pause as sent, so findFirstNotUploaded passes over it.
     */
    public static void setUploadedById(long id, boolean uploaded) {
        // Passing false makes the row eligible for findFirstNotUploaded again.
        LocalDatabase.set("local_pause", "uploaded", uploaded, "id = ?", id);
    }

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

        public static void nativeDestroy(long nativeRef) {
            // There is no native object behind a repository: nothing to free.
        }
    }
}
