/*
 * Keeps an in-memory download queue keyed by string ids. For items that are not queued, it
 * rebuilds their status from the local repositories; getByCatalogItem and getByNewsItem look in
 * QUEUE first and fall back to the repositories only on a miss. The add methods insert an ON_QUEUE
 * copy once, and each later change replaces the map entry with a new DownloadQueueItem, mostly
 * built by with(). Every QUEUE access holds its monitor, and nested calls such as update inside
 * updateState re-enter the lock already held.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.DownloadQueueItem;
import com.brisatia.domain.MyProduct;
import com.brisatia.domain.MyProductChapter;
import com.brisatia.enumerator.DownloadStateEnum;
import com.brisatia.repository.DownloadRepository;
import com.brisatia.repository.MyNewsItemRepository;
import com.brisatia.repository.MyProductChapterRepository;
import com.brisatia.repository.MyProductRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DownloadQueueSystemService {

    /** The queue lives in memory for the app's run, in the order items were added. */
    private static final LinkedHashMap<String, DownloadQueueItem> QUEUE = new LinkedHashMap<>();

    /** Progress is stored and shown at most this often. */
    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * Copies an item with a new state, current sub-item, downloaded count, progress and error, and
     * keeps the id, types, ids, url, extras and engine.
     */
    private static DownloadQueueItem with(DownloadQueueItem i, DownloadStateEnum state, long currentSubItemId,
            int subItemsTotalDownloaded, int progress, String errorMessage) {
        // The progress time is renewed only when progress differs; for example, updateProgress 40
        // on an item already at 40 keeps the old date, so isLatestProgressUpdateExpired measures
        // time since the last real change.
        boolean progressChanged = progress != i.getProgress();
        // A whole product's chapters are counted once they are local (the download fetches them).
        int total = i.getSubItemsTotal() == 0 && "catalog".equals(i.getDownloadItemType())
                ? MyProductChapterRepository.countByCatalogId(i.getItemId()) : i.getSubItemsTotal();
        // A catalog item built while no chapter rows existed has total 0; once chapters are
        // stored, a later with() counts them, for example 8.
        return new DownloadQueueItem(i.getId(), i.getDownloadItemType(), state, i.getItemId(), i.getItemType(), i.getSubItemId(),
                currentSubItemId, total, subItemsTotalDownloaded, progress,
                progressChanged ? new Date() : i.getLatestProgressUpdate(), errorMessage, i.getUrl(), i.getExtData(), i.getEngine());
    }

    /**
     * Returns the queue id whether or not the item was newly queued; a second add finds the live
     * entry and leaves its state unchanged.
     */
    public static String addCatalogItem(long magazineId,
            String path,
            long fileSize,
            long localMagazineId,
            String altImgDownloadPath) {
        // The app passes catalogId, catalogType, chapterId (0 for the whole product), listId and
        // engine.
        DownloadQueueItem item = getByCatalogItem(magazineId, path, fileSize, localMagazineId, altImgDownloadPath);
        // The lookup above and this insert take the lock separately, and the containsKey check
        // here stops a concurrent add of the same id from overwriting an entry placed in between.
        synchronized (QUEUE) {
            // A new entry keeps the counts read from the repositories but starts ON_QUEUE with
            // progress 0 and no error; its progress date stays the epoch, because progress was
            // already 0.
            if (!QUEUE.containsKey(item.getId())) QUEUE.put(item.getId(), with(item, DownloadStateEnum.ON_QUEUE, item.getCurrentSubItemId(), item.getSubItemsTotalDownloaded(), 0, ""));
        }
        return item.getId();
    }

    /**
     * Works like addCatalogItem for news items, but the queued copy resets the sub-item, the
     * downloaded count and progress to 0, even when the repositories reported the item downloaded.
     */
    public static String addNewsItem(long magazineId,
            long fileSize) {
        // The app passes the news item's id and the list id.
        DownloadQueueItem item = getByNewsItem(magazineId, fileSize);
        synchronized (QUEUE) {
            if (!QUEUE.containsKey(item.getId())) QUEUE.put(item.getId(), with(item, DownloadStateEnum.ON_QUEUE, 0, 0, 0, ""));
        }
        return item.getId();
    }

    /**
     * Drops every entry whatever its state; later lookups fall back to the repositories.
     */
    public static void clear() {
        synchronized (QUEUE) {
            QUEUE.clear();
        }
    }

    public static ArrayList<DownloadQueueItem> getAll() {
        synchronized (QUEUE) {
            // Returns a copy, so callers can iterate it while other threads change the queue.
            return new ArrayList<>(QUEUE.values());
        }
    }

    public static DownloadQueueItem getByCatalogItem(long magazineId,
            String path,
            long fileSize,
            long localMagazineId,
            String altImgDownloadPath) {
        // Example: magazineId 42, fileSize 0 and localMagazineId 7 give "catalog-42-0-7". path and
        // altImgDownloadPath are not part of the id, so calls differing only in those find the
        // same entry.
        String id = "catalog-" + magazineId + "-" + fileSize + "-" + localMagazineId;
        synchronized (QUEUE) {
            // A queued entry wins over the repository state, so the caller sees the live progress.
            if (QUEUE.containsKey(id)) return QUEUE.get(id);
        }
        HashMap<String, String> extData = new HashMap<>();
        extData.put("list-id", String.valueOf(localMagazineId));
        // Not queued: the state the local tables keep, the product's chapters (or the one chapter) counted.
        MyProduct myProduct = MyProductRepository.findWithoutProductByCatalogIdAndListId(magazineId, localMagazineId);
        // A fileSize above 0 means one chapter with total 1. At 0 both counts cover all the
        // catalog's chapters; for example, 12 chapters with 5 downloaded give total 12 and
        // downloaded 5.
        int total = fileSize > 0 ? 1 : MyProductChapterRepository.countByCatalogId(magazineId);
        // fileSize is the id passed to findByChapterId; if no row is found, downloaded is 0.
        MyProductChapter chapter = fileSize > 0 ? MyProductChapterRepository.findByChapterId(fileSize) : null;
        // The state follows from these: a single chapter is DOWNLOADED when its flag is set. A
        // whole product is DOWNLOADED from its row's flag, else DOWNLOADED_PARTIAL from the
        // partial flag, else NOT_ON_QUEUE; a single chapter never reads as partial.
        int downloaded = fileSize > 0 ? (chapter != null && chapter.getDownloaded() ? 1 : 0)
                : MyProductChapterRepository.countByCatalogIdAndDownloaded(magazineId, true);
        // A product outside the library has no row: not downloaded.
        DownloadStateEnum state = (fileSize > 0 ? downloaded > 0 : myProduct != null && myProduct.getDownloaded()) ? DownloadStateEnum.DOWNLOADED
                : fileSize == 0 && myProduct != null && myProduct.getDownloadedPartial() ? DownloadStateEnum.DOWNLOADED_PARTIAL : DownloadStateEnum.NOT_ON_QUEUE;
        // The item is not inserted into QUEUE. It keeps fileSize as its sub-item id, progress 0,
        // an epoch progress time and an empty url, and a null path or engine becomes an empty
        // string.
        return new DownloadQueueItem(id, "catalog", state, magazineId, path == null ? "" : path,
                fileSize, 0, total, downloaded, 0, new Date(0), "", "", extData, altImgDownloadPath == null ? "" : altImgDownloadPath);
    }

    public static DownloadQueueItem getByNewsItem(long magazineId,
            long fileSize) {
        // Example: magazineId 9 and fileSize 3 give "news-9-3"; fileSize is also stored as the
        // list-id extra.
        String id = "news-" + magazineId + "-" + fileSize;
        synchronized (QUEUE) {
            if (QUEUE.containsKey(id)) return QUEUE.get(id);
        }
        HashMap<String, String> extData = new HashMap<>();
        extData.put("list-id", String.valueOf(fileSize));
        // Not queued: the state the local tables keep, my news' downloaded flag and the file's row.
        boolean downloaded = MyNewsItemRepository.findByNewsItemId(magazineId).getDownloaded()
                && DownloadRepository.countDownloadedByNewsItemId(magazineId, true) > 0;
        // The item counts as downloaded only when the my-news flag is set and at least one
        // downloaded file row exists. total is always 1, and the item type is the literal "news".
        return new DownloadQueueItem(id, "news", downloaded ? DownloadStateEnum.DOWNLOADED : DownloadStateEnum.NOT_ON_QUEUE, magazineId, "news", 0, 0, 1,
                downloaded ? 1 : 0, 0, new Date(0), "", "", extData, "");
    }

    /**
     * Never returns null: updateCounter and isLatestProgressUpdateExpired rely on this and test
     * the result instead.
     */
    public static DownloadQueueItem getByQueueItemId(String queueItemId) {
        synchronized (QUEUE) {
            DownloadQueueItem item = queueItemId == null ? null : QUEUE.get(queueItemId);
            // An item no longer queued reads as the empty item (itemId 0).
            return item != null ? item : new DownloadQueueItem("", "", DownloadStateEnum.NOT_ON_QUEUE, 0, "", 0, 0, 0, 0, 0,
                    new Date(0), "", "", new HashMap<String, String>(), "");
        }
    }

    /**
     * Scans in insertion order, so the oldest ON_QUEUE entry is served first; entries in any other
     * state are skipped.
     */
    public static DownloadQueueItem getFirstAvailableItem() {
        synchronized (QUEUE) {
            for (DownloadQueueItem item : QUEUE.values()) {
                if (item.getState() == DownloadStateEnum.ON_QUEUE) return item;
            }
        }
        // When nothing is waiting, the empty item comes back, since the add methods never store an
        // empty-string key.
        return getByQueueItemId("");
    }

    public static boolean has(String queueItemId) {
        synchronized (QUEUE) {
            return QUEUE.containsKey(queueItemId);
        }
    }

    /**
     * Delegates to has, which takes the queue lock itself.
     */
    public static boolean hasWithLock(String queueItemId,
            boolean isAllowOfflineEnabled) {
        return has(queueItemId);
    }

    public static boolean isEmpty() {
        synchronized (QUEUE) {
            return QUEUE.isEmpty();
        }
    }

    /**
     * Example: if the last change was at 10 000 ms, a check at 10 400 ms gives 400, below 500, so
     * false; at 10 500 ms it is true. An item never given progress, or not queued, carries the
     * epoch date and reads as expired at once.
     */
    public static boolean isLatestProgressUpdateExpired(String queueItemId) {
        return System.currentTimeMillis() - getByQueueItemId(queueItemId).getLatestProgressUpdate().getTime() >= PROGRESS_INTERVAL_MS;
    }

    /**
     * Returns true only if an entry was removed; later lookups of that id fall back to the
     * repositories.
     */
    public static boolean remove(String queueItemId) {
        synchronized (QUEUE) {
            return QUEUE.remove(queueItemId) != null;
        }
    }

    /**
     * Replaces only an existing entry, so it cannot queue a new item; the item is stored as given,
     * without with(), so no progress time is stamped.
     */
    public static boolean update(String queueItemId,
            DownloadQueueItem item) {
        synchronized (QUEUE) {
            if (!QUEUE.containsKey(queueItemId)) return false;
            QUEUE.put(queueItemId, item);
            return true;
        }
    }

    /**
     * Records one finished sub-item: it adds 1 to the downloaded count, resets progress to 0 and
     * decides the new state, all under one lock hold.
     */
    public static DownloadQueueItem updateCounter(String queueItemId) {
        synchronized (QUEUE) {
            DownloadQueueItem item = getByQueueItemId(queueItemId);
            // The empty item, whether not queued or with itemId 0, is returned unchanged and
            // nothing is stored.
            if (item.getItemId() == 0) return item;
            int downloaded = item.getSubItemsTotalDownloaded() + 1;
            // A chapter item is done with its chapter; a whole product when no chapter is left.
            boolean done = item.getSubItemId() > 0
                    || MyProductChapterRepository.countByCatalogIdAndDownloaded(item.getItemId(), false) == 0;
            // Example: a whole product whose repository shows no chapter with a false downloaded
            // flag becomes DOWNLOADED; if one still reads false, the product stays ON_QUEUE.
            // Resetting progress to 0 stamps a new time when the old progress was not 0.
            DownloadQueueItem updated = with(item, done ? DownloadStateEnum.DOWNLOADED : DownloadStateEnum.ON_QUEUE,
                    item.getCurrentSubItemId(), downloaded, 0, item.getErrorMessage());
            // Put directly: the lookup found the entry, and the lock has been held since then.
            QUEUE.put(queueItemId, updated);
            return updated;
        }
    }

    /**
     * Each update method from here on reads the entry, rebuilds it through with() with one field
     * changed, and stores it through update, returning false for an id not queued. Here magazineId
     * becomes the current sub-item id.
     */
    public static boolean updateCurrentSubItemId(String queueItemId,
            long magazineId) {
        synchronized (QUEUE) {
            DownloadQueueItem item = QUEUE.get(queueItemId);
            return item != null && update(queueItemId, with(item, item.getState(), magazineId, item.getSubItemsTotalDownloaded(), item.getProgress(), item.getErrorMessage()));
        }
    }

    /**
     * Changes only the message; the state is left as it is.
     */
    public static boolean updateErrorMessage(String queueItemId,
            String errorMessage) {
        synchronized (QUEUE) {
            DownloadQueueItem item = QUEUE.get(queueItemId);
            return item != null && update(queueItemId, with(item, item.getState(), item.getCurrentSubItemId(), item.getSubItemsTotalDownloaded(), item.getProgress(), errorMessage));
        }
    }

    /**
     * Only a changed value renews the progress time; 30 followed by 30 keeps the first stamp.
     */
    public static boolean updateProgress(String queueItemId,
            int progress) {
        synchronized (QUEUE) {
            DownloadQueueItem item = QUEUE.get(queueItemId);
            return item != null && update(queueItemId, with(item, item.getState(), item.getCurrentSubItemId(), item.getSubItemsTotalDownloaded(), progress, item.getErrorMessage()));
        }
    }

    /**
     * Counts, progress and error are kept, though with() may recount a catalog item whose total is
     * still 0.
     */
    public static boolean updateState(String queueItemId,
            DownloadStateEnum state) {
        synchronized (QUEUE) {
            DownloadQueueItem item = QUEUE.get(queueItemId);
            return item != null && update(queueItemId, with(item, state, item.getCurrentSubItemId(), item.getSubItemsTotalDownloaded(), item.getProgress(), item.getErrorMessage()));
        }
    }

    /**
     * Sets the count directly, unlike updateCounter, and never changes the state.
     */
    public static boolean updateSubItemsTotalDownloaded(String queueItemId,
            int subItemsTotalDownloaded) {
        synchronized (QUEUE) {
            DownloadQueueItem item = QUEUE.get(queueItemId);
            return item != null && update(queueItemId, with(item, item.getState(), item.getCurrentSubItemId(), subItemsTotalDownloaded, item.getProgress(), item.getErrorMessage()));
        }
    }

    /**
     * Java handle for a native object: a zero reference is refused, and a valid one is registered
     * with djinni's NativeObjectManager for cleanup.
     */
    public static final class CppProxy extends DownloadQueueSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
