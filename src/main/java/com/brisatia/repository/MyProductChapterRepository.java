/*
 * Keeps a user's chapters in my_product_chapter and their chapter details in product_chapter, both
 * through LocalDatabase. Every write first saves the nested chapter through saveChapter and then
 * writes the row itself. Every read that returns rows passes them through withChapter, which
 * replaces the nested chapter with the one ProductChapterRepository finds by chapter id. The
 * sequence-ordered queries join product_chapter to sort by its sequence column, and findFirst
 * reuses the full ordered list.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.MyProductChapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

abstract public class MyProductChapterRepository
{
    public static void truncate()
    {
        LocalDatabase.delete("my_product_chapter", null);
    }

    public static void insert(MyProductChapter myProductChapter)
    {
        // The nested chapter is saved before the row, so a later read of this row can find it by
        // chapter id.
        saveChapter(myProductChapter);
        LocalDatabase.insert("my_product_chapter", myProductChapter);
    }

    public static void update(long id, MyProductChapter myProductChapter)
    {
        saveChapter(myProductChapter);
        LocalDatabase.update("my_product_chapter", id, myProductChapter);
    }

    public static void add(MyProductChapter myProductChapter)
    {
        saveChapter(myProductChapter);
        // chapterId is the key column given to save, while insert passes none.
        LocalDatabase.save("my_product_chapter", myProductChapter, "chapterId");
    }

    public static void removeByCatalogId(long catalogId)
    {
        // Deletes only my_product_chapter rows; entries saved in product_chapter stay.
        LocalDatabase.delete("my_product_chapter", "catalogId = ?", catalogId);
    }

    public static void removeByChapterId(long chapterId)
    {
        LocalDatabase.delete("my_product_chapter", "chapterId = ?", chapterId);
    }

    public static MyProductChapter findByChapterId(long chapterId)
    {
        return withChapter(LocalDatabase.first(MyProductChapter.class, "SELECT * FROM my_product_chapter WHERE chapterId = ? ORDER BY id", chapterId));
    }

    public static boolean hasByCatalogId(long catalogId)
    {
        return countByCatalogId(catalogId) > 0;
    }

    public static void setAllNotDownloaded()
    {
        // Passes a null condition where the other setters pass one.
        LocalDatabase.set("my_product_chapter", "downloaded", false, null);
    }

    public static void setDownloadedByChapterId(long chapterId, boolean downloaded)
    {
        LocalDatabase.set("my_product_chapter", "downloaded", downloaded, "chapterId = ?", chapterId);
    }

    public static void setDownloadedByCatalogId(long catalogId, boolean downloaded)
    {
        LocalDatabase.set("my_product_chapter", "downloaded", downloaded, "catalogId = ?", catalogId);
    }

    public static ArrayList<MyProductChapter> findAllByCatalogId(long catalogId)
    {
        return withChapters(LocalDatabase.query(MyProductChapter.class, "SELECT * FROM my_product_chapter WHERE catalogId = ? ORDER BY id", catalogId));
    }

    public static ArrayList<MyProductChapter> findAllByCatalogIdOrderBySequence(long catalogId, boolean asc)
    {
        String direction = asc ? " ASC" : " DESC";
        // The LEFT JOIN keeps chapters that have no product_chapter row. Their sequence is NULL,
        // which SQLite sorts before any value, so they come first when ascending and last when
        // descending. m.id breaks ties in the same direction.
        return withChapters(LocalDatabase.query(MyProductChapter.class, "SELECT m.* FROM my_product_chapter m LEFT JOIN product_chapter p ON p.chapterId = m.chapterId"
                + " WHERE m.catalogId = ?"
                + " ORDER BY p.sequence" + direction + ", m.id" + direction, catalogId));
    }

    public static ArrayList<MyProductChapter> findAllByCatalogIdAndDownloadedOrderBySequence(long catalogId, boolean downloaded, boolean asc)
    {
        String direction = asc ? " ASC" : " DESC";
        // Runs the same query with downloaded bound as an argument, so false lists the chapters
        // not yet downloaded.
        return withChapters(LocalDatabase.query(MyProductChapter.class, "SELECT m.* FROM my_product_chapter m LEFT JOIN product_chapter p ON p.chapterId = m.chapterId"
                + " WHERE m.catalogId = ? AND m.downloaded = ?"
                + " ORDER BY p.sequence" + direction + ", m.id" + direction, catalogId, downloaded));
    }

    public static MyProductChapter findFirstByCatalogIdAndDownloadedOrderBySequence(long catalogId, boolean downloaded, boolean asc)
    {
        // The whole ordered list is built, with one chapter lookup per row, before its first
        // element is taken.
        ArrayList<MyProductChapter> chapters = findAllByCatalogIdAndDownloadedOrderBySequence(catalogId, downloaded, asc);
        // An empty list yields LocalDatabase.empty for the type instead of null.
        return chapters.isEmpty() ? LocalDatabase.empty(MyProductChapter.class) : chapters.get(0);
    }

    public static int countByCatalogId(long catalogId)
    {
        return (int) LocalDatabase.longFor("SELECT COUNT(*) FROM my_product_chapter WHERE catalogId = ?", catalogId);
    }

    public static int countByCatalogIdAndDownloaded(long catalogId, boolean downloaded)
    {
        return (int) LocalDatabase.longFor("SELECT COUNT(*) FROM my_product_chapter WHERE catalogId = ? AND downloaded = ?", catalogId, downloaded);
    }

    /**
     * The chapter of a saved chapter is kept once, in the product_chapter table, by its chapter id.
     */
    private static void saveChapter(MyProductChapter myProductChapter)
    {
        // Skipped when there is no nested chapter or its chapter id is 0 or less, so such a
        // chapter is never written to product_chapter.
        if (myProductChapter.getProductChapter() != null && myProductChapter.getProductChapter().getChapterId() > 0) {
            LocalDatabase.save("product_chapter", myProductChapter.getProductChapter(), "chapterId");
        }
    }

    private static MyProductChapter withChapter(MyProductChapter myProductChapter)
    {
        // An id of 0 or less marks an empty result, which is returned without a lookup.
        if (myProductChapter.getId() <= 0) {
            return myProductChapter;
        }
        // The chapter loaded with the row is dropped and the one from ProductChapterRepository is
        // used instead; the other fields are copied as read.
        return new MyProductChapter(myProductChapter.getId(), myProductChapter.getChapterId(),
                myProductChapter.getCatalogId(), myProductChapter.getDownloaded(),
                ProductChapterRepository.findByChapterId(myProductChapter.getChapterId()),
                myProductChapter.getCreatedAt());
    }

    private static ArrayList<MyProductChapter> withChapters(ArrayList<MyProductChapter> myProductChapters)
    {
        // Keeps the input order, and an empty input gives an empty list.
        ArrayList<MyProductChapter> result = new ArrayList<>();
        for (MyProductChapter myProductChapter : myProductChapters) {
            result.add(withChapter(myProductChapter));
        }
        return result;
    }

    public static final class CppProxy extends MyProductChapterRepository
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
