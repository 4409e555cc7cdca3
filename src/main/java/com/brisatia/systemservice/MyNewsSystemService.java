package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.MyNewsItem;
import com.brisatia.helper.EnvironmentHelper;
import com.brisatia.repository.MyNewsItemRepository;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static entry points for the user's saved news items ("my news"); every method here is static,
 * so callers never need an instance. The server holds the list; the local table mirrors it, with
 * the downloaded flag kept on this device. token is the customer's token, which ApiClient
 * already sends.
 */
public abstract class MyNewsSystemService {
    public static MyNewsSystemServiceAddData add(long newsItemId, String token) {
        ApiClient.Result result = ApiClient.post("/news/mine", ApiClient.body("newsItemId", newsItemId));
        if (result.response.getSuccess()) storeList(result.data.optJSONArray("myNewsItems"));
        return new MyNewsSystemServiceAddData(result.response, result.response.getSuccess() && result.data.optBoolean("added"));
    }

    /**
     * The next saved item with audio after the given one, in the list's order (newest first); 0
     * asks for the first. None found gives an item with id 0.
     */
    public static MyNewsItem getNextByNewsItemId(long newsItemId) {
        return neighbour(MyNewsItemRepository.findAllOrderByCreatedAtDesc(), newsItemId);
    }

    public static MyNewsItem getPreviousByNewsItemId(long newsItemId) {
        ArrayList<MyNewsItem> list = MyNewsItemRepository.findAllOrderByCreatedAtDesc();
        java.util.Collections.reverse(list);
        return newsItemId == 0 ? RecordJson.fromJson(null, MyNewsItem.class) : neighbour(list, newsItemId);
    }

    public static void removeAll() {
        for (MyNewsItem item : MyNewsItemRepository.findAll()) removeFilesByNewsItemId(item.getNewsItemId());
        MyNewsItemRepository.truncate();
    }

    public static void removeAllByNewsItemId(long newsItemId) {
        removeFilesByNewsItemId(newsItemId);
        MyNewsItemRepository.removeByNewsItemId(newsItemId);
    }

    public static MyNewsSystemServiceRemoveData removeByList(java.util.ArrayList<java.lang.Long> list, String token) {
        ApiClient.Result result = ApiClient.post("/news/mine/remove", ApiClient.body("newsItemIds", new JSONArray(list)));
        if (result.response.getSuccess()) storeList(result.data.optJSONArray("myNewsItems"));
        return new MyNewsSystemServiceRemoveData(result.response, result.response.getSuccess() && result.data.optBoolean("removed"));
    }

    /**
     * Deletes the item's downloaded audio and clears its downloaded flag.
     */
    public static void removeFilesByNewsItemId(long newsItemId) {
        String dir = EnvironmentHelper.getNewsItemDownloadDir(newsItemId);
        if (dir != null && !dir.isEmpty()) delete(new File(dir));
        MyNewsItemRepository.setDownloadedByNewsItemId(newsItemId, false);
    }

    public static MyNewsSystemServiceUpdateListData updateList(String token) {
        ApiClient.Result result = ApiClient.get("/news/mine");
        if (result.response.getSuccess()) storeList(result.data.optJSONArray("myNewsItems"));
        return new MyNewsSystemServiceUpdateListData(result.response);
    }

    /**
     * Makes the local table the server's list: new items are inserted, known ones updated with
     * their downloaded flag kept, and items the server no longer holds removed with their files.
     */
    private static void storeList(JSONArray json) {
        Set<Long> kept = new HashSet<>();
        for (MyNewsItem item : RecordJson.listFromJson(json, MyNewsItem.class)) {
            kept.add(item.getNewsItemId());
            MyNewsItem local = MyNewsItemRepository.findByNewsItemId(item.getNewsItemId());
            if (local.getId() > 0) {
                MyNewsItemRepository.update(local.getId(), new MyNewsItem(local.getId(), item.getNewsItemId(), item.getNewsItem(),
                        local.getDownloaded(), item.getRemoved(), item.getCreatedAt()));
            } else {
                MyNewsItemRepository.insert(new MyNewsItem(0, item.getNewsItemId(), item.getNewsItem(), false, item.getRemoved(), item.getCreatedAt()));
            }
        }
        for (MyNewsItem local : MyNewsItemRepository.findAll()) {
            if (!kept.contains(local.getNewsItemId())) removeAllByNewsItemId(local.getNewsItemId());
        }
    }

    private static MyNewsItem neighbour(ArrayList<MyNewsItem> list, long newsItemId) {
        boolean passed = newsItemId == 0;
        for (MyNewsItem item : list) {
            if (passed && !item.getRemoved() && item.getNewsItem() != null && !item.getNewsItem().getAudioUrl().isEmpty()) return item;
            if (item.getNewsItemId() == newsItemId) passed = true;
        }
        return RecordJson.fromJson(null, MyNewsItem.class);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    public static final class CppProxy extends MyNewsSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle would register a proxy with nothing behind it, so construction fails
            // fast before registration.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration hands the native handle to the manager, which ties its release to this
            // proxy's lifetime.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
