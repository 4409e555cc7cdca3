/*
 * Stores download records in the download table through LocalDatabase, addressed by row id, by
 * catalog id, by catalog and chapter id, or by news item id. Most writes are single-column updates
 * through LocalDatabase.set. setDataValueById instead reads the row, changes its data map in Java
 * and writes the whole map back. The count methods bind the downloaded flag as a parameter, so the
 * same query counts finished or unfinished downloads.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Download;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

abstract public class DownloadRepository
{
    public static void truncate()
    {
        LocalDatabase.delete("download", null);
    }

    public static long insert(Download download)
    {
        return LocalDatabase.insert("download", download);
    }

    public static void update(long id, Download download)
    {
        LocalDatabase.update("download", id, download);
    }

    public static void setSizeInBytesById(long id, long sizeInBytes)
    {
        LocalDatabase.set("download", "sizeInBytes", sizeInBytes, "id = ?", id);
    }

    /**
     * Only this setter returns a boolean: true when the download exists and its data now holds the
     * value.
     */
    public static boolean setDataValueById(long id, String key, String value)
    {
        // An id of 0 or less from findById is taken to mean there is no such download, and false
        // is returned before any write.
        Download download = findById(id);
        if (download.getId() <= 0) {
            return false;
        }
        HashMap<String, String> data = download.getData();
        // put replaces any earlier value under the same key. The whole map, not just this entry,
        // is then written into the data column; for example, {a=1} plus (b, 2) stores {a=1, b=2}.
        data.put(key, value);
        LocalDatabase.set("download", "data", data, "id = ?", id);
        return true;
    }

    public static void setDownloadedById(long id, boolean downloaded)
    {
        LocalDatabase.set("download", "downloaded", downloaded, "id = ?", id);
    }

    public static void setDownloadedByCatalogId(long catalogId, boolean downloaded)
    {
        // Updates every row of the catalog at once, whatever its chapter id.
        LocalDatabase.set("download", "downloaded", downloaded, "catalogId = ?", catalogId);
    }

    public static void setDownloadedByNewsItemId(long newsItemId, boolean downloaded)
    {
        LocalDatabase.set("download", "downloaded", downloaded, "newsItemId = ?", newsItemId);
    }

    public static void setDownloadedByCatalogIdAndChapterId(long catalogId, long chapterId, boolean downloaded)
    {
        // Narrows the update to one chapter of the catalog.
        LocalDatabase.set("download", "downloaded", downloaded, "catalogId = ? AND chapterId = ?", catalogId, chapterId);
    }

    public static void removeById(long id)
    {
        LocalDatabase.delete("download", "id = ?", id);
    }

    public static void removeByCatalogId(long catalogId)
    {
        // Deletes all rows of the catalog, across every chapter.
        LocalDatabase.delete("download", "catalogId = ?", catalogId);
    }

    public static void removeByNewsItemId(long newsItemId)
    {
        LocalDatabase.delete("download", "newsItemId = ?", newsItemId);
    }

    public static Download findById(long id)
    {
        return LocalDatabase.first(Download.class, "SELECT * FROM download WHERE id = ? ORDER BY id", id);
    }

    public static Download findByCatalogId(long catalogId)
    {
        // Rows for several chapters can share a catalog id, and ORDER BY id makes this return the
        // one with the lowest id.
        return LocalDatabase.first(Download.class, "SELECT * FROM download WHERE catalogId = ? ORDER BY id", catalogId);
    }

    public static Download findByCatalogIdAndChapterId(long catalogId, long chapterId)
    {
        return LocalDatabase.first(Download.class, "SELECT * FROM download WHERE catalogId = ? AND chapterId = ? ORDER BY id", catalogId, chapterId);
    }

    public static Download findByNewsItemId(long newsItemId)
    {
        return LocalDatabase.first(Download.class, "SELECT * FROM download WHERE newsItemId = ? ORDER BY id", newsItemId);
    }

    public static int countDownloadedByCatalogId(long catalogId, boolean downloaded)
    {
        // downloaded is bound as an argument, so passing false counts the catalog's rows not yet
        // downloaded. The long COUNT is cast to int.
        return (int) LocalDatabase.longFor("SELECT COUNT(*) FROM download WHERE catalogId = ? AND downloaded = ?", catalogId, downloaded);
    }

    public static int countDownloadedByCatalogIdAndChapterId(long catalogId, long chapterId, boolean downloaded)
    {
        return (int) LocalDatabase.longFor("SELECT COUNT(*) FROM download WHERE catalogId = ? AND chapterId = ? AND downloaded = ?", catalogId, chapterId, downloaded);
    }

    public static int countDownloadedByNewsItemId(long newsItemId, boolean downloaded)
    {
        return (int) LocalDatabase.longFor("SELECT COUNT(*) FROM download WHERE newsItemId = ? AND downloaded = ?", newsItemId, downloaded);
    }

    public static final class CppProxy extends DownloadRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero reference is refused, so NativeObjectManager only ever registers a nonzero
            // handle.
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
