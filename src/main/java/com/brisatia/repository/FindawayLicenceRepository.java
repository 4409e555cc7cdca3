/*
 * Keeps licences in the findaway_licence table through LocalDatabase, where they are looked up,
 * counted and deleted by catalog id. Neither insert nor add hands a row id back to the caller.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.FindawayLicence;

import java.util.concurrent.atomic.AtomicBoolean;

abstract public class FindawayLicenceRepository
{
    public static void truncate()
    {
        LocalDatabase.delete("findaway_licence", null);
    }

    public static void insert(FindawayLicence findawayLicence)
    {
        // The value that insert returns is discarded, so callers get no row id back.
        LocalDatabase.insert("findaway_licence", findawayLicence);
    }

    public static void update(long id, FindawayLicence findawayLicence)
    {
        LocalDatabase.update("findaway_licence", id, findawayLicence);
    }

    /**
     * add replaces the licence stored for the same catalog id; insert always adds a row.
     */
    public static void add(FindawayLicence findawayLicence)
    {
        // save receives catalogId as its key column.
        LocalDatabase.save("findaway_licence", findawayLicence, "catalogId");
    }

    public static boolean hasByCatalogId(long catalogId)
    {
        // Counts every row of the catalog, so several stored licences still give true.
        return LocalDatabase.longFor("SELECT COUNT(*) FROM findaway_licence WHERE catalogId = ?", catalogId) > 0;
    }

    public static void removeByCatalogId(long catalogId)
    {
        LocalDatabase.delete("findaway_licence", "catalogId = ?", catalogId);
    }

    public static FindawayLicence findByCatalogId(long catalogId)
    {
        // ORDER BY id DESC returns the row with the highest id when insert has left several rows
        // for one catalog; for example, ids 4 and 9 give 9.
        return LocalDatabase.first(FindawayLicence.class, "SELECT * FROM findaway_licence WHERE catalogId = ? ORDER BY id DESC", catalogId);
    }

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

        public static void nativeDestroy(long nativeRef)
        {
            // There is no native object behind a repository: nothing to free.
        }
    }
}
