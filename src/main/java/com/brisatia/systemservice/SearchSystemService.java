package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Product;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SearchSystemService {

    public static SearchSystemServiceSearchData search(String query, String kind, ArrayList<String> filterList, long category, boolean unreleased, int offset, int limit) {
        // As every caller passes them: the search text, the content kind ("all" or one type), the
        // catalog types to keep, a category (or library) id, then the first item and the page size.
        ApiClient.Result result = ApiClient.get("/search" + ProductSystemService.query("q", query, "kind", kind,
                "types", filterList == null ? "" : String.join(",", filterList), "categoryId", category,
                "unreleased", unreleased, "offset", offset, "limit", limit));
        return new SearchSystemServiceSearchData(result.response, ProductSystemService.products(result));
    }

    public static SearchSystemServiceGroupedData grouped(String query, int limit) {
        // The callers pass the search text and the size of each group.
        ApiClient.Result result = ApiClient.get("/search/grouped" + ProductSystemService.query("q", query, "limit", limit));
        return new SearchSystemServiceGroupedData(result.response,
                RecordJson.listFromJson(result.data.optJSONArray("audiobookList"), Product.class),
                RecordJson.listFromJson(result.data.optJSONArray("ebookList"), Product.class));
    }

    public static final class CppProxy extends SearchSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle before it is stored or registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long _nativeRef);
    }
}
