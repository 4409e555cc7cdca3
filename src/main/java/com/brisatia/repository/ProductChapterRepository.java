/*
 * Reads product_chapter rows as ProductChapter objects: a catalog's chapters by sequence in either
 * direction, the same list filtered by the downloaded flag held in my_product_chapter, or one
 * chapter by chapterId. The direction text comes only from a boolean, so just ASC or DESC is ever
 * spliced into the SQL. Ids and flags go in as bound parameters.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.ProductChapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Local table of product chapters.
 */
public abstract class ProductChapterRepository {
    /**
     * ascending orders by sequence from the first chapter.
     */
    public static ArrayList<ProductChapter> findAllByCatalogIdOrderBySequence(long catalogId, boolean ascending) {
        // Applied to both sort keys, so ties on sequence flip with it: sequences 1, 2, 3 come back
        // as 3, 2, 1 when ascending is false.
        String direction = ascending ? " ASC" : " DESC";
        return LocalDatabase.query(ProductChapter.class, "SELECT * FROM product_chapter WHERE catalogId = ? ORDER BY sequence" + direction + ", id" + direction, catalogId);
    }

    public static ArrayList<ProductChapter> findAllByCatalogIdAndDownloadedOrderBySequence(long catalogId, boolean downloaded, boolean ascending) {
        String direction = ascending ? " ASC" : " DESC";
        // The LEFT JOIN keeps chapters that have no my_product_chapter row, and COALESCE counts
        // them as not downloaded, so they appear when downloaded is false; CAST makes the bound
        // flag compare as a number.
        return LocalDatabase.query(ProductChapter.class, "SELECT p.* FROM product_chapter p LEFT JOIN my_product_chapter m ON m.chapterId = p.chapterId"
                + " WHERE p.catalogId = ? AND COALESCE(m.downloaded, 0) = CAST(? AS INTEGER)"
                + " ORDER BY p.sequence" + direction + ", p.id" + direction, catalogId, downloaded);
    }

    public static ProductChapter findByChapterId(long chapterId) {
        // Among rows with the same chapterId, the one with the lowest id is returned.
        return LocalDatabase.first(ProductChapter.class, "SELECT * FROM product_chapter WHERE chapterId = ? ORDER BY id", chapterId);
    }

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends ProductChapterRepository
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
