/*
 * Keeps the customer's library of products in step between the server and this device. add, remove
 * and updateList send changes or fetch the library through ApiClient, and on success write the
 * answer into the MyProduct table through store, which keeps each entry's download flags. Removal
 * is layered: removeAllByProductAndListId drops one list entry and falls through to
 * removeAllByProduct once no list holds the catalog id, and that call deletes the files and resets
 * the download flags before removing the rows. Chapter download state feeds the product's
 * downloaded and partial flags through setProductDownloadedIfAllChaptersWasDownloadedByCatalogId.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Download;
import com.brisatia.domain.MyProduct;
import com.brisatia.domain.MyProductChapter;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.helper.EnvironmentHelper;
import com.brisatia.repository.DownloadRepository;
import com.brisatia.repository.MyProductChapterRepository;
import com.brisatia.repository.MyProductRepository;
import com.brisatia.repository.ProductRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyProductSystemService {
    /**
     * The body carries catalogId and listId. On success the myProduct in the answer is merged
     * locally by store, and added mirrors the call's success.
     */
    public static MyProductSystemServiceAddData add(long catalogId, long productItemId, long listId, boolean shouldSetToBuy) {
        ApiClient.Result result = ApiClient.post("/library", ApiClient.body("catalogId", catalogId, "listId", listId));
        if (result.response.getSuccess()) {
            store(RecordJson.fromJson(result.data.optJSONObject("myProduct"), MyProduct.class));
        }
        return new MyProductSystemServiceAddData(result.response, result.response.getSuccess());
    }

    /**
     * This uses the same endpoint as add, with removed set true. The local entry for this catalog
     * and list goes only after the server confirms, and downloaded files stay;
     * removeAllByProductAndListId is the path that clears them.
     */
    public static MyProductSystemServiceRemoveData remove(long catalogId, long productItemId, long listId) {
        ApiClient.Result result = ApiClient.post("/library", ApiClient.body("catalogId", catalogId, "listId", listId, "removed", true));
        if (result.response.getSuccess()) {
            MyProductRepository.removeByCatalogIdAndListId(catalogId, listId);
        }
        return new MyProductSystemServiceRemoveData(result.response, result.response.getSuccess());
    }

    public static void removeAll() {
        MyProductRepository.truncate();
        MyProductChapterRepository.truncate();
    }

    public static void removeAllByProduct(Product product) {
        removeFilesByProduct(product);
        MyProductRepository.removeByCatalogId(product.getCatalogId());
        MyProductChapterRepository.removeByCatalogId(product.getCatalogId());
    }

    public static void removeAllByProductAndListId(Product product, long listId) {
        // For example, a product is kept in lists 1 and 2. Removing list 1 leaves a count of 1, so
        // only that entry goes. Removing list 2 then leaves 0, and the whole product goes, files
        // and chapters included.
        MyProductRepository.removeByCatalogIdAndListId(product.getCatalogId(), listId);
        // The files and chapters stay while another list still holds the product.
        if (MyProductRepository.countByCatalogId(product.getCatalogId()) == 0) removeAllByProduct(product);
    }

    public static void removeFilesByProduct(Product product) {
        // The whole product directory goes recursively, so every chapter's audio is deleted at
        // once. The Download rows and every chapter and product flag are then reset to match the
        // empty disk.
        delete(new File(EnvironmentHelper.getProductDownloadDir(product.getCatalogId(), false)));
        DownloadRepository.removeByCatalogId(product.getCatalogId());
        MyProductChapterRepository.setDownloadedByCatalogId(product.getCatalogId(), false);
        MyProductRepository.setDownloadedByCatalogId(product.getCatalogId(), false);
        MyProductRepository.setDownloadedPartialByCatalogId(product.getCatalogId(), false);
    }

    public static void removeFilesByProductAndChapter(Product product, ProductChapter chapter) {
        Download download = DownloadRepository.findByCatalogIdAndChapterId(product.getCatalogId(), chapter.getChapterId());
        // An id above 0 marks a stored download, and only then are its audio file and row removed.
        if (download.getId() > 0) {
            delete(new File(EnvironmentHelper.getAudioFilePath(product.getCatalogId(), download, false)));
            DownloadRepository.removeById(download.getId());
        }
        // The chapter's flag is cleared either way, and the product's flags are then recomputed. A
        // fully downloaded product turns partial, or not downloaded if this was its last
        // downloaded chapter.
        MyProductChapterRepository.setDownloadedByChapterId(chapter.getChapterId(), false);
        setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(product.getCatalogId());
    }

    /**
     * Runs per catalog id and takes no chapter list, so the product's stored chapters decide which
     * count.
     */
    public static void setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(long catalogId) {
        int total = MyProductChapterRepository.countByCatalogId(catalogId);
        int downloaded = MyProductChapterRepository.countByCatalogIdAndDownloaded(catalogId, true);
        // With 10 stored chapters and 4 downloaded, downloaded is false and partial is true. With
        // 10 of 10, downloaded is true and partial is false. With 0 stored chapters, the total > 0
        // guard keeps both false.
        MyProductRepository.setDownloadedByCatalogId(catalogId, total > 0 && downloaded == total);
        MyProductRepository.setDownloadedPartialByCatalogId(catalogId, downloaded > 0 && downloaded < total);
    }

    public static MyProductSystemServiceUpdateFromLocalData updateFromLocal(Product product, java.util.ArrayList<ProductChapter> list) {
        // The stored copies, and whether they differ from the ones the caller holds.
        Product stored = ProductRepository.findByCatalogId(product.getCatalogId());
        ArrayList<ProductChapter> chapters = new ArrayList<>();
        for (MyProductChapter c : MyProductChapterRepository.findAllByCatalogIdOrderBySequence(product.getCatalogId(), true)) {
            chapters.add(c.getProductChapter());
        }
        // When nothing usable is stored (a catalog id of 0 or below, or no chapters), the caller's
        // own product and list come back with updated false.
        if (stored.getCatalogId() <= 0 || chapters.isEmpty()) {
            return new MyProductSystemServiceUpdateFromLocalData(false, product, list);
        }
        // Suppose the caller holds revision 3 with 12 chapters and the store also has revision 3
        // with 12. Updated is then false, yet the stored copies still come back. A null caller
        // list always counts as updated.
        boolean updated = stored.getRevision() != product.getRevision() || list == null || list.size() != chapters.size();
        return new MyProductSystemServiceUpdateFromLocalData(updated, stored, chapters);
    }

    public static MyProductSystemServiceUpdateFromRemoteData updateFromRemote(long catalogId, String catalogType) {
        // The app passes the catalog type (and the customer's token) after the catalog id.
        ApiClient.Result result = ApiClient.get("/products/" + catalogId);
        Product product = RecordJson.fromJson(result.data.optJSONObject("product"), Product.class);
        ArrayList<ProductChapter> chapters = RecordJson.listFromJson(result.data.optJSONArray("chapters"), ProductChapter.class);
        // A failed call changes nothing locally and reports updated false, still returning
        // whatever was parsed from the answer.
        if (!result.response.getSuccess()) {
            return new MyProductSystemServiceUpdateFromRemoteData(false, product, chapters);
        }
        // Every list entry of the catalog gets the new product but keeps its own list id, download
        // flags, source, removed flag and creation time.
        for (MyProduct m : MyProductRepository.findAllByCatalogId(catalogId)) {
            MyProductRepository.update(m.getId(), new MyProduct(m.getId(), product, m.getCatalogId(), m.getListId(),
                    m.getDownloaded(), m.getDownloadedPartial(), m.getSource(), m.getRemoved(), m.getCreatedAt()));
        }
        for (ProductChapter chapter : chapters) {
            MyProductChapter old = MyProductChapterRepository.findByChapterId(chapter.getChapterId());
            // A known chapter (old id above 0) keeps its id, downloaded flag and creation time. A
            // new one is written with id 0, not downloaded, and stamped with the current time.
            MyProductChapterRepository.add(new MyProductChapter(old.getId(), chapter.getChapterId(), catalogId,
                    old.getId() > 0 && old.getDownloaded(), chapter, old.getId() > 0 ? old.getCreatedAt() : new Date()));
        }
        return new MyProductSystemServiceUpdateFromRemoteData(true, product, chapters);
    }

    public static MyProductSystemServiceUpdateListData updateList(long myListItemId) {
        // The server's entries of the list replace the local ones.
        ApiClient.Result result = ApiClient.get("/library");
        // A failed fetch returns before any local change, so a network error never empties the
        // list.
        if (!result.response.getSuccess()) {
            return new MyProductSystemServiceUpdateListData(result.response);
        }
        HashSet<String> kept = new HashSet<>();
        for (MyProduct remote : RecordJson.listFromJson(result.data.optJSONArray("myProducts"), MyProduct.class)) {
            if (remote.getListId() != myListItemId) continue;
            kept.add(remote.getCatalogId() + ":" + remote.getListId());
            store(remote);
        }
        // Local entries of this list that the server no longer returned lose their rows. Entries
        // of other lists and any downloaded files are left as they are.
        for (MyProduct local : MyProductRepository.findAll()) {
            if (local.getListId() == myListItemId && !kept.contains(local.getCatalogId() + ":" + local.getListId())) {
                MyProductRepository.removeByCatalogIdAndListId(local.getCatalogId(), local.getListId());
            }
        }
        return new MyProductSystemServiceUpdateListData(result.response);
    }

    public static native MyProductSystemServiceUpdateNotificationStatus updateNotificationStatus(long catalogId, boolean status);

    /**
     * Add product to my list.
     */
    public static MyProductSystemServiceAddData add(long id, long productListId, String token) {
        // The id is used as the catalog id, with productItemId passed as 0 and shouldSetToBuy as
        // false.
        return add(id, 0, productListId, false);
    }

    /**
     * Remove product from my list by id.
     */
    public static MyProductSystemServiceRemoveData remove(long id, long productListId, String token) {
        return remove(id, 0, productListId);
    }

    /**
     * The remote update takes the catalog type and the token; its result reports whether anything was
     * updated rather than a Response.
     */
    public static MyProductSystemServiceUpdateFromRemoteData updateFromRemote(long id, String catalogType, String token) {
        // The callers pass the catalog type and then the customer's token.
        return updateFromRemote(id, catalogType);
    }

    /**
     * Keeps the server's entry locally: a new one is added, a known one keeps its download state.
     */
    private static void store(MyProduct remote) {
        MyProduct local = MyProductRepository.findWithoutProductByCatalogIdAndListId(remote.getCatalogId(), remote.getListId());
        // A null lookup and an id of 0 both lead to an insert.
        if (local != null && local.getId() > 0) {
            // The update keeps the local download flags and creation time and clears removed. The
            // product and source come from the server.
            MyProductRepository.update(local.getId(), new MyProduct(local.getId(), remote.getProduct(), remote.getCatalogId(),
                    remote.getListId(), local.getDownloaded(), local.getDownloadedPartial(), remote.getSource(), false,
                    local.getCreatedAt()));
        } else {
            MyProductRepository.add(new MyProduct(0, remote.getProduct(), remote.getCatalogId(), remote.getListId(), false,
                    false, remote.getSource(), false, remote.getCreatedAt()));
        }
    }

    /**
     * Deletion is depth first. listFiles gives null for a plain file, which ends the recursion,
     * and a directory is deleted after its children because File.delete needs it empty. The
     * boolean results are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    public static final class CppProxy extends MyProductSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // The zero check runs before registration, so any registered proxy holds a nonzero
            // native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
