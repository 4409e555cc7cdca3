/*
 * Keeps bookmarks in step between BookmarkRepository and the /bookmarks API. updateAll pulls one
 * catalog entry's bookmarks from the server and merges them into local rows, matching on the
 * remote id. add, update and remove all go through send, which posts one bookmark and, after a
 * successful save, copies the server's id, revision and update time back into the local row. Each
 * call returns only the server response; local rows change only when that response succeeded.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.LocalBookmark;
import com.brisatia.domain.RemoteBookmark;
import com.brisatia.helper.LocalBookmarkHelper;
import com.brisatia.repository.BookmarkRepository;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BookmarkSystemService {

    /**
     * Remote bookmarks are matched to local rows by their server id. A removed one deletes its
     * stored row, a known one overwrites its row, and any other one is inserted.
     */
    public static BookmarkSystemServiceUpdateAllData updateAll(long catalogId, String catalogType, String token) {
        // The app calls this with the product's catalog id, its type and the customer's token:
        // the product's bookmarks on the server replace the local copies.
        ApiClient.Result result = ApiClient.get("/bookmarks?catalogId=" + catalogId);
        if (result.response.getSuccess()) {
            for (RemoteBookmark remote : RecordJson.listFromJson(result.data.optJSONArray("bookmarks"), RemoteBookmark.class)) {
                LocalBookmark local = BookmarkRepository.findByRemoteId(remote.getId());
                // A local match with an id of 0 or less counts as not stored, so a new row is
                // inserted instead.
                boolean stored = local != null && local.getId() > 0;
                // When a bookmark is removed on the server and no stored row matches it, nothing
                // happens.
                if (remote.getRemoved()) {
                    if (stored) BookmarkRepository.removeById(local.getId());
                } else if (stored) {
                    // The local id, token and createdAt are kept. Every other field, including the
                    // revision and updatedAt, comes from the server.
                    BookmarkRepository.update(local.getId(), new LocalBookmark(local.getId(), remote.getChapterId(),
                            remote.getCatalogId(), remote.getCatalogType(), remote.getTime(), remote.getId(),
                            remote.getBookmarkedAt(), local.getToken(), remote.getNotes(), remote.getRevision(), true, false,
                            remote.getType(), remote.getData(), local.getCreatedAt(), remote.getUpdatedAt()));
                } else {
                    // The token argument goes only into newly inserted rows.
                    BookmarkRepository.insert(LocalBookmarkHelper.createFromRemoteBookmark(remote, token));
                }
            }
        }
        // When the request fails, the local rows are left untouched.
        return new BookmarkSystemServiceUpdateAllData(result.response);
    }

    public static BookmarkSystemServiceAddData add(LocalBookmark localBookmark) {
        // An add is always sent with removed set to false.
        return new BookmarkSystemServiceAddData(send(localBookmark, false).response);
    }

    public static BookmarkSystemServiceUpdateData update(LocalBookmark localBookmark) {
        // The bookmark's own removed flag is sent along, so updating a bookmark marked removed
        // acts like remove and skips the local write-back.
        return new BookmarkSystemServiceUpdateData(send(localBookmark, localBookmark.getRemoved()).response);
    }

    public static BookmarkSystemServiceRemoveData remove(LocalBookmark localBookmark) {
        // A remove is always sent with removed set to true, and the local row is not touched.
        return new BookmarkSystemServiceRemoveData(send(localBookmark, true).response);
    }

    /**
     * Sends one local bookmark, as removed or not; the server's id comes back as its remoteId and
     * the stored copy is marked sent.
     */
    private static ApiClient.Result send(LocalBookmark b, boolean removed) {
        // The bookmark is serialised, then the local-only keys id, token and uploaded are dropped
        // before sending.
        JSONObject json = RecordJson.toJson(b);
        json.remove("id");
        json.remove("token");
        json.remove("uploaded");
        try {
            json.put("removed", removed);
            // A bookmark with a remoteId of 0 or less is sent with no remoteId at all.
            if (b.getRemoteId() <= 0) json.remove("remoteId");
        } catch (org.json.JSONException e) {
            // The checked JSON exception is rethrown unchecked, so callers need no handler.
            throw new IllegalStateException(e);
        }
        // The single bookmark is sent as a one-element array under "bookmarks".
        ApiClient.Result result = ApiClient.post("/bookmarks", ApiClient.body("bookmarks", new JSONArray().put(json)));
        JSONArray saved = result.data.optJSONArray("bookmarks");
        // The row is rewritten only after success, only when the reply has a "bookmarks" array and
        // the bookmark has a local id, and never for a removal. Example: local row 5 with remoteId
        // 0 comes back as server bookmark 42, so row 5 gets remoteId 42 and the server's revision
        // and updatedAt.
        if (result.response.getSuccess() && saved != null && b.getId() > 0 && !removed) {
            // Only the first element of the reply is read, matching the single bookmark that was
            // sent.
            RemoteBookmark remote = RecordJson.fromJson(saved.optJSONObject(0), RemoteBookmark.class);
            BookmarkRepository.update(b.getId(), new LocalBookmark(b.getId(), b.getChapterId(), b.getCatalogId(),
                    b.getCatalogType(), b.getTime(), remote.getId(), b.getBookmarkedAt(), b.getToken(), b.getNotes(),
                    remote.getRevision(), true, false, b.getType(), b.getData(), b.getCreatedAt(), remote.getUpdatedAt()));
        }
        return result;
    }

    public static final class CppProxy extends BookmarkSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * The reference must be nonzero. It is registered with NativeObjectManager when the proxy
         * is built.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
