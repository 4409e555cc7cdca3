/*
 * Keeps bookmarks in the local_bookmark table through LocalDatabase, with single-column setters
 * for notes and for the uploaded and removed flags. The removed flag works as a soft delete: the
 * catalog listings skip rows with removed set, while lookups by id or remote id and the removeBy
 * methods still see them. The uploaded flag feeds an upload queue that is read one row at a time
 * through findFirstNotUploaded.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalBookmark;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

abstract public class BookmarkRepository
{
    public static void truncate()
    {
        LocalDatabase.delete("local_bookmark", null);
    }

    public static long insert(LocalBookmark localBookmark)
    {
        return LocalDatabase.insert("local_bookmark", localBookmark);
    }

    public static void update(long id, LocalBookmark localBookmark)
    {
        LocalDatabase.update("local_bookmark", id, localBookmark);
    }

    public static void setNotesById(long id, String notes)
    {
        // Each setter writes a single column through LocalDatabase.set with an id = ? condition,
        // leaving the other columns untouched.
        LocalDatabase.set("local_bookmark", "notes", notes, "id = ?", id);
    }

    public static void setUploadedById(long id, boolean uploaded)
    {
        LocalDatabase.set("local_bookmark", "uploaded", uploaded, "id = ?", id);
    }

    /**
     * Marks the row rather than deleting it: the row stays and findById still returns it, but the
     * catalog listings drop it. removeById deletes the row.
     */
    public static void setRemovedById(long id, boolean removed)
    {
        LocalDatabase.set("local_bookmark", "removed", removed, "id = ?", id);
    }

    public static void removeByCatalogId(long catalogId)
    {
        LocalDatabase.delete("local_bookmark", "catalogId = ?", catalogId);
    }

    public static void removeById(long id)
    {
        LocalDatabase.delete("local_bookmark", "id = ?", id);
    }

    public static LocalBookmark findById(long id)
    {
        return LocalDatabase.first(LocalBookmark.class, "SELECT * FROM local_bookmark WHERE id = ? ORDER BY id", id);
    }

    public static LocalBookmark findByRemoteId(long remoteId)
    {
        return LocalDatabase.first(LocalBookmark.class, "SELECT * FROM local_bookmark WHERE remoteId = ? ORDER BY id", remoteId);
    }

    /**
     * Returns a single bookmark, the oldest not uploaded; one with id 0 when all are uploaded.
     */
    public static LocalBookmark findFirstNotUploaded()
    {
        // ORDER BY id returns the lowest id first, so once that row is marked uploaded the next
        // call moves on to the next lowest id.
        return LocalDatabase.first(LocalBookmark.class, "SELECT * FROM local_bookmark WHERE uploaded = 0 ORDER BY id");
    }

    public static ArrayList<LocalBookmark> findAllByCatalogIdOrderByBookmarkedAt(long catalogId, boolean asc)
    {
        String direction = asc ? " ASC" : " DESC";
        // The bookmarkedAt order and the id tie-break take the same direction; for example, asc
        // true gives ORDER BY bookmarkedAt ASC, id ASC.
        return LocalDatabase.query(LocalBookmark.class, "SELECT * FROM local_bookmark WHERE catalogId = ? AND removed = 0"
                + " ORDER BY bookmarkedAt" + direction + ", id" + direction, catalogId);
    }

    public static ArrayList<LocalBookmark> findAllByCatalogIdOrderByBookmarkedAtDesc(long catalogId)
    {
        // Shorthand for the descending case, with the newest bookmarkedAt first.
        return findAllByCatalogIdOrderByBookmarkedAt(catalogId, false);
    }

    public static ArrayList<LocalBookmark> findAllByCatalogIdAndChapterIdOrderByBookmarkedAt(long catalogId, long chapterId, boolean asc)
    {
        String direction = asc ? " ASC" : " DESC";
        // Uses the same filter with the chapter added, and removed rows are excluded here as well.
        return LocalDatabase.query(LocalBookmark.class, "SELECT * FROM local_bookmark WHERE catalogId = ? AND chapterId = ? AND removed = 0"
                + " ORDER BY bookmarkedAt" + direction + ", id" + direction, catalogId, chapterId);
    }

    public static final class CppProxy extends BookmarkRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static void nativeDestroy(long nativeRef)
        {
            // There is no native object behind a repository: nothing to free.
        }
    }
}
