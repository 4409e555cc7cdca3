/*
 * Moves playback pauses between this device and the server for a catalog id. load fetches the
 * catalog's pauses and keeps only the first. save uploads one local pause and, on success, marks
 * its stored row uploaded. reset asks the server to clear the catalog's pauses and returns just
 * the response.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.LocalPause;
import com.brisatia.domain.RemotePause;
import com.brisatia.repository.PauseRepository;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PauseSystemService {
    public static PauseSystemServiceLoadData load(long catalogId, String token) {
        // The second argument is the customer's token in the player's call; the API client sends
        // the logged customer's own token.
        ApiClient.Result result = ApiClient.get("/pauses?catalogId=" + catalogId);
        JSONArray pauses = result.data.optJSONArray("pauses");
        // A missing array gives null, and optJSONObject(0) gives null for an empty one. Either way
        // the result is whatever RecordJson builds from null.
        JSONObject pause = pauses == null ? null : pauses.optJSONObject(0);
        return new PauseSystemServiceLoadData(result.response, RecordJson.fromJson(pause, RemotePause.class));
    }

    public static PauseSystemServiceResetData reset(long catalogId, String filePath) {
        return new PauseSystemServiceResetData(ApiClient.post("/pauses/reset", ApiClient.body("catalogId", catalogId)).response);
    }

    public static PauseSystemServiceSaveData save(LocalPause localPause) {
        JSONObject pause = RecordJson.toJson(localPause);
        // The row id and token are stripped from the JSON, so only the pause data goes into the
        // one-element pauses array.
        pause.remove("id");
        pause.remove("token");
        ApiClient.Result result = ApiClient.post("/pauses", ApiClient.body("pauses", new JSONArray().put(pause)));
        // A pause with no stored row (id 0 or below) is still sent, but there is nothing to mark.
        if (result.response.getSuccess() && localPause.getId() > 0) {
            // Marks the stored pause sent, so the upload job does not send it again.
            PauseRepository.setUploadedById(localPause.getId(), true);
        }
        return new PauseSystemServiceSaveData(result.response);
    }

    public static final class CppProxy extends PauseSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
