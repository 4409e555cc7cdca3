package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.NewsItem;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static entry points to fetch news items by id or by channel and to search them.
 */
public abstract class NewsSystemService {
    public static NewsSystemServiceGetByNewsItemIdData getByNewsItemId(long newsItemId) {
        ApiClient.Result result = ApiClient.get("/news/items/" + newsItemId);
        return new NewsSystemServiceGetByNewsItemIdData(result.response,
                RecordJson.fromJson(result.data.optJSONObject("newsItem"), NewsItem.class));
    }

    /**
     * Channel listing is paged: callers pass the number of items they already hold as page, with
     * a page size. token is the customer's token, which ApiClient already sends.
     */
    public static NewsSystemServiceGetListByChannelIdData getListByChannelId(long channelId, int page, int pageSize, String token) {
        ApiClient.Result result = ApiClient.get("/news/items?channelId=" + channelId + "&offset=" + page + "&size=" + pageSize);
        return new NewsSystemServiceGetListByChannelIdData(result.response,
                RecordJson.listFromJson(result.data.optJSONArray("items"), NewsItem.class));
    }

    public static NewsSystemServiceSearchData search(String term, int page, int pageSize) {
        ApiClient.Result result = ApiClient.get("/news/search?q=" + java.net.URLEncoder.encode(term == null ? "" : term, java.nio.charset.StandardCharsets.UTF_8)
                + "&offset=" + page + "&size=" + pageSize);
        return new NewsSystemServiceSearchData(result.response,
                RecordJson.listFromJson(result.data.optJSONArray("items"), NewsItem.class));
    }

    public static final class CppProxy extends NewsSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused before it can be registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Release of the native handle is handed to the manager.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
