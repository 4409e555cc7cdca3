/*
 * Keeps saved news items in the my_news_item table through LocalDatabase, found by row id or by
 * news item id. The removed flag is a soft delete: hasByNewsItemId and findAllOrderByCreatedAtDesc
 * skip removed rows, while the lookups by id or news item id and findAll still return them.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.MyNewsItem;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

abstract public class MyNewsItemRepository
{
    public static void truncate()
    {
        LocalDatabase.delete("my_news_item", null);
    }

    /**
     * add and insert both return a long id; add replaces the item stored for the same news item
     * id, insert always adds a row.
     */
    public static long add(MyNewsItem myNewsItem)
    {
        return LocalDatabase.save("my_news_item", myNewsItem, "newsItemId");
    }

    public static void update(long id, MyNewsItem myNewsItem)
    {
        LocalDatabase.update("my_news_item", id, myNewsItem);
    }

    public static long insert(MyNewsItem myNewsItem)
    {
        return LocalDatabase.insert("my_news_item", myNewsItem);
    }

    public static void removeByNewsItemId(long newsItemId)
    {
        // Deletes the rows outright, unlike setRemovedByNewsItemId, which only flags them.
        LocalDatabase.delete("my_news_item", "newsItemId = ?", newsItemId);
    }

    public static void removeById(long id)
    {
        LocalDatabase.delete("my_news_item", "id = ?", id);
    }

    public static MyNewsItem findByNewsItemId(long newsItemId)
    {
        // Returns the lowest id among the matching rows, whether removed or not.
        return LocalDatabase.first(MyNewsItem.class, "SELECT * FROM my_news_item WHERE newsItemId = ? ORDER BY id", newsItemId);
    }

    public static MyNewsItem findById(long id)
    {
        return LocalDatabase.first(MyNewsItem.class, "SELECT * FROM my_news_item WHERE id = ? ORDER BY id", id);
    }

    public static boolean hasByNewsItemId(long newsItemId)
    {
        // Removed rows are not counted, so an item flagged removed reports false here even though
        // findByNewsItemId still returns it.
        return LocalDatabase.longFor("SELECT COUNT(*) FROM my_news_item WHERE newsItemId = ? AND removed = 0", newsItemId) > 0;
    }

    public static void setAllNotDownloaded()
    {
        // Passes a null condition where the other setters pass one, so no row filter is given.
        LocalDatabase.set("my_news_item", "downloaded", false, null);
    }

    public static void setRemovedByNewsItemId(long newsItemId, boolean removed)
    {
        // Flags the rows of the item without deleting them.
        LocalDatabase.set("my_news_item", "removed", removed, "newsItemId = ?", newsItemId);
    }

    public static void setDownloadedByNewsItemId(long newsItemId, boolean downloaded)
    {
        LocalDatabase.set("my_news_item", "downloaded", downloaded, "newsItemId = ?", newsItemId);
    }

    public static ArrayList<MyNewsItem> findAllOrderByCreatedAtDesc()
    {
        // createdAt descending puts the newest first, and id descending orders items saved with
        // the same createdAt.
        return LocalDatabase.query(MyNewsItem.class, "SELECT * FROM my_news_item WHERE removed = 0 ORDER BY createdAt DESC, id DESC");
    }

    public static ArrayList<MyNewsItem> findAll()
    {
        // Includes removed rows, in id order.
        return LocalDatabase.query(MyNewsItem.class, "SELECT * FROM my_news_item ORDER BY id");
    }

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

        public static void nativeDestroy(long nativeRef)
        {
            // There is no native object behind a repository: nothing to free.
        }
    }
}
