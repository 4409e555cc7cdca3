/*
 * The API stand-in's calls for what the app runs by itself: the push token it registers, the
 * periodic ping (the customer's data and whether this app version must be upgraded) and the test
 * screen's fixed answers. Events, bookmarks, pauses and the library are the Store's own calls.
 */
package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class BackgroundRoutes implements ApiServer.Routes {

    /** What one server holds for these calls; the routes object itself is shared by all servers. */
    private static final class State {
        final Map<String, Map<String, Object>> pushTokens = new LinkedHashMap<>();   // by pushId
        final Map<String, long[]> upgradeBelow = new LinkedHashMap<>();                // platform -> {required, request}
    }

    private static final Map<Store, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private static State state(Store store) {
        return STATES.computeIfAbsent(store, s -> new State());
    }

    @Override
    public Store.Reply route(ApiServer.Request r, Store store) {
        switch (r.method + " " + r.path) {
            case "POST /push/token": return pushToken(r, store);
            case "GET /ping": return ping(r, store);
            case "GET /test/200": return Store.ok();
            // No such resource: the server's 404, as for a path it does not know.
            case "GET /test/404": return null;
            case "GET /test/500": throw new IllegalStateException("The test call's server fault");
            default: return null;
        }
    }

    /** Keeps the device's push token, with the customer of the session when there is one. */
    private Store.Reply pushToken(ApiServer.Request r, Store store) {
        String pushId = Json.str(r.body, "pushId").trim();
        if (pushId.isEmpty()) return Store.fail("invalidPushId");
        Store.Account account = store.account(r);
        state(store).pushTokens.put(pushId, Json.obj("pushId", pushId, "pushHeader", Json.str(r.body, "pushHeader"),
                "deviceId", r.deviceId(""), "customerId", account == null ? 0L : account.customerId,
                "updatedAt", Store.now()));
        return Store.ok();
    }

    /** The session's customer, if any, and "required" or "request" for a version below the set ones. */
    private Store.Reply ping(ApiServer.Request r, Store store) {
        Store.Reply reply = store.account(r) != null ? store.customer(r) : Store.ok();
        long[] below = state(store).upgradeBelow.getOrDefault(r.query.getOrDefault("platform", ""), new long[2]);
        long version = r.queryNumber("version", 0);
        return reply.put("upgradeMethod", version < below[0] ? "required" : version < below[1] ? "request" : "");
    }

    /** For a test: the push tokens the server holds. */
    public static List<Map<String, Object>> pushTokens(Store store) {
        synchronized (store) {
            return new ArrayList<>(state(store).pushTokens.values());
        }
    }

    /** For a test: app versions below required must upgrade, below request are asked to. */
    public static void setUpgradeBelow(Store store, String platform, long required, long request) {
        synchronized (store) {
            state(store).upgradeBelow.put(platform, new long[]{required, request});
        }
    }
}
