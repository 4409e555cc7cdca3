/*
 * Keeps a user's products in my_product, one row per catalog and list, with product details stored
 * once in the product table; both tables go through LocalDatabase. Writes save the nested product
 * through saveProduct before the row. Reads that return products pass through withProduct, which
 * replaces the nested product with the one ProductRepository finds by catalog id. search builds
 * its SQL and its argument list together in searchSql. The removed flag is honoured by the has,
 * count and search methods but not by findAll or the find methods.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.MyProduct;
import com.brisatia.domain.MyProductSearchOptions;
import com.brisatia.enumerator.SearchParamDownloadedTypeEnum;
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

abstract public class MyProductRepository
{
    public static void truncate()
    {
        LocalDatabase.delete("my_product", null);
    }

    public static void add(MyProduct myProduct)
    {
        saveProduct(myProduct);
        // The row is saved with catalogId and listId as its two key columns.
        LocalDatabase.save("my_product", myProduct, "catalogId", "listId");
    }

    public static void update(long id, MyProduct myProduct)
    {
        saveProduct(myProduct);
        LocalDatabase.update("my_product", id, myProduct);
    }

    public static void insert(MyProduct myProduct)
    {
        saveProduct(myProduct);
        LocalDatabase.insert("my_product", myProduct);
    }

    public static void removeByCatalogId(long catalogId)
    {
        // Deletes the catalog's rows in every list; only my_product is touched, not product.
        LocalDatabase.delete("my_product", "catalogId = ?", catalogId);
    }

    public static void removeByCatalogIdAndListId(long catalogId, long listId)
    {
        LocalDatabase.delete("my_product", "catalogId = ? AND listId = ?", catalogId, listId);
    }

    public static MyProduct findWithoutProductByCatalogIdAndListId(long catalogId, long listId)
    {
        // Skips the ProductRepository lookup that withProduct does.
        return LocalDatabase.first(MyProduct.class, "SELECT * FROM my_product WHERE catalogId = ? AND listId = ? ORDER BY id", catalogId, listId);
    }

    public static MyProduct findWithProductByCatalogIdAndListId(long catalogId, long listId)
    {
        return withProduct(findWithoutProductByCatalogIdAndListId(catalogId, listId));
    }

    public static ArrayList<MyProduct> findAllByCatalogId(long catalogId)
    {
        return withProducts(LocalDatabase.query(MyProduct.class, "SELECT * FROM my_product WHERE catalogId = ? ORDER BY id", catalogId));
    }

    public static boolean hasByCatalogIdAndListId(long catalogId, long listId)
    {
        return LocalDatabase.longFor("SELECT COUNT(*) FROM my_product WHERE catalogId = ? AND listId = ? AND removed = 0", catalogId, listId) > 0;
    }

    public static int countByCatalogId(long catalogId)
    {
        return (int) LocalDatabase.longFor("SELECT COUNT(*) FROM my_product WHERE catalogId = ? AND removed = 0", catalogId);
    }

    public static int countByCatalogIdAndNotFromList(long catalogId, long listId)
    {
        // <> excludes the given list, so with rows in lists 1, 2 and 5 and listId 2, the count is
        // 2 when none are removed.
        return (int) LocalDatabase.longFor("SELECT COUNT(*) FROM my_product WHERE catalogId = ? AND listId <> ? AND removed = 0", catalogId, listId);
    }

    public static void setSourceByCatalogId(long catalogId, String source)
    {
        LocalDatabase.set("my_product", "source", source, "catalogId = ?", catalogId);
    }

    public static void setRemovedByCatalogId(long catalogId, boolean removed)
    {
        LocalDatabase.set("my_product", "removed", removed, "catalogId = ?", catalogId);
    }

    public static void setDownloadedByCatalogId(long catalogId, boolean downloaded)
    {
        LocalDatabase.set("my_product", "downloaded", downloaded, "catalogId = ?", catalogId);
    }

    public static void setDownloadedPartialByCatalogId(long catalogId, boolean downloadedPartial)
    {
        LocalDatabase.set("my_product", "downloadedPartial", downloadedPartial, "catalogId = ?", catalogId);
    }

    public static void setAllNotDownloaded()
    {
        // Only the downloaded column is reset; downloadedPartial and source keep their values. A
        // null condition is passed where the other setters pass one.
        LocalDatabase.set("my_product", "downloaded", false, null);
    }

    public static ArrayList<MyProduct> findAll()
    {
        return withProducts(LocalDatabase.query(MyProduct.class, "SELECT * FROM my_product ORDER BY id"));
    }

    public static ArrayList<MyProduct> search(MyProductSearchOptions myProductSearchOptions)
    {
        // searchSql fills args in the same order as the placeholders it appends, so the list must
        // be passed on unchanged.
        ArrayList<Object> args = new ArrayList<>();
        String sql = searchSql(myProductSearchOptions, args);
        return withProducts(LocalDatabase.query(MyProduct.class, sql, args.toArray()));
    }

    /**
     * The product of a saved product is kept once, in the product table, by its catalog id.
     */
    private static void saveProduct(MyProduct myProduct)
    {
        // Nothing is written to product when the nested product is missing or its catalog id is 0
        // or less.
        if (myProduct.getProduct() != null && myProduct.getProduct().getCatalogId() > 0) {
            LocalDatabase.save("product", myProduct.getProduct(), "catalogId");
        }
    }

    private static MyProduct withProduct(MyProduct myProduct)
    {
        // An id of 0 or less marks an empty result, which is returned without a lookup.
        if (myProduct.getId() <= 0) {
            return myProduct;
        }
        // Every field but the product is copied from the row; the product comes from
        // ProductRepository by catalog id.
        return new MyProduct(myProduct.getId(), ProductRepository.findByCatalogId(myProduct.getCatalogId()),
                myProduct.getCatalogId(), myProduct.getListId(), myProduct.getDownloaded(),
                myProduct.getDownloadedPartial(), myProduct.getSource(), myProduct.getRemoved(),
                myProduct.getCreatedAt());
    }

    private static ArrayList<MyProduct> withProducts(ArrayList<MyProduct> myProducts)
    {
        ArrayList<MyProduct> result = new ArrayList<>();
        for (MyProduct myProduct : myProducts) {
            result.add(withProduct(myProduct));
        }
        return result;
    }

    /**
     * The products of one list that are not removed, filtered by the options that are set: the
     * catalog types, the source, downloaded (in full or in part), a text in the title, author or
     * narrator, and catalog plus. "title" and "author" order by those fields, anything else by
     * the time the product was saved.
     */
    private static String searchSql(MyProductSearchOptions options, ArrayList<Object> args)
    {
        StringBuilder sql = new StringBuilder("SELECT m.* FROM my_product m LEFT JOIN product p ON p.catalogId = m.catalogId"
                + " WHERE m.removed = 0 AND m.listId = ?");
        // The list id is always the first argument, matching the first placeholder.
        args.add(options.getListId());
        ArrayList<String> catalogTypes = options.getCatalogTypeList();
        // A null or empty type list adds no filter; otherwise one placeholder is added per type,
        // so two types give IN (?, ?). Because p comes from a LEFT JOIN, a row without a product
        // has a NULL catalogType and is dropped by IN.
        if (catalogTypes != null && !catalogTypes.isEmpty()) {
            sql.append(" AND p.catalogType IN (");
            for (int i = 0; i < catalogTypes.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
                args.add(catalogTypes.get(i));
            }
            sql.append(")");
        }
        if (options.getSource() != null && !options.getSource().isEmpty()) {
            sql.append(" AND m.source = ?");
            args.add(options.getSource());
        }
        // Only DOWNLOADED adds a condition, and any other value applies no download filter.
        // Partial downloads count as downloaded.
        if (options.getDownloaded() == SearchParamDownloadedTypeEnum.DOWNLOADED) {
            sql.append(" AND (m.downloaded = 1 OR m.downloadedPartial = 1)");
        }
        // Text that is null or only spaces adds nothing. Otherwise the text is trimmed and bound
        // three times, once per LIKE; for example, " cat " becomes "%cat%".
        if (options.getText() != null && !options.getText().trim().isEmpty()) {
            sql.append(" AND (p.title LIKE ? OR p.author LIKE ? OR p.narrator LIKE ?)");
            String like = "%" + options.getText().trim() + "%";
            args.add(like);
            args.add(like);
            args.add(like);
        }
        if (options.getCatalogPlus()) {
            sql.append(" AND p.catalogPlus = 1");
        }
        // Any value other than ASCENDING sorts descending.
        String direction = options.getOrderAscensing() == SearchParamOrderAscendingTypeEnum.ASCENDING ? " ASC" : " DESC";
        // title and author sort case-insensitively through NOCASE, and an unknown or null order
        // field falls back to createdAt.
        if ("title".equals(options.getOrderField())) {
            sql.append(" ORDER BY p.title COLLATE NOCASE").append(direction);
        } else if ("author".equals(options.getOrderField())) {
            sql.append(" ORDER BY p.author COLLATE NOCASE").append(direction);
        } else {
            sql.append(" ORDER BY m.createdAt").append(direction);
        }
        // m.id in the same direction settles ties; for example, title ascending ends in ORDER BY
        // p.title COLLATE NOCASE ASC, m.id ASC.
        return sql.append(", m.id").append(direction).toString();
    }

    public static final class CppProxy extends MyProductRepository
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
