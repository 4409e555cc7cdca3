/*
 * The stand-in API server's news and radio routes: news channels (each customer's followed ones),
 * their items, search and the customer's saved news ("my news"), radio categories, channels, what
 * is playing now and audience, read from news.json beside catalog.json. Audio (a news item's
 * narration, a radio channel's stream) is a plain tone generated here as WAV.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NewsRoutes implements ApiServer.Routes {
    private static final Pattern ITEM = Pattern.compile("/news/items/(\\d+)");
    private static final Pattern CATEGORY = Pattern.compile("/radio/categories/(\\d+)");
    private static final Pattern CHANNEL = Pattern.compile("/radio/channels/(\\d+)(/now-playing)?");
    private static final Pattern MEDIA = Pattern.compile("/(news/audio|radio/streams)/(\\d+)\\.wav");
    private static final int SAMPLE_RATE = 8000;

    private static Map<String, Object> data;
    private static final Map<Store, State> STATES = new WeakHashMap<>();

    /** What the server holds for news and radio beside the store: following, saved news, audience. */
    public static final class State {
        /** By customer id: the followed channels, channel id to {notify, weight}. */
        final Map<Long, Map<Long, Map<String, Object>>> following = new LinkedHashMap<>();
        /** By customer id: saved news (MyNewsItem without its newsItem), by news item id. */
        final Map<Long, Map<Long, Map<String, Object>>> myNews = new LinkedHashMap<>();
        final List<Map<String, Object>> audience = new ArrayList<>();
        Clock clock = Clock.systemUTC();
        long nextId = 1;

        /** The ids of the channels a customer follows, in their order. */
        public synchronized List<Long> followedChannels(long customerId) {
            List<Long> ids = new ArrayList<>();
            for (Map<String, Object> c : channelsFor(this, customerId, "br")) {
                if (Json.bool(c, "following")) ids.add(Json.num(c, "newsChannelId"));
            }
            return ids;
        }

        /** The news item ids a customer saved in "my news". */
        public synchronized List<Long> myNews(long customerId) {
            return new ArrayList<>(myNews.getOrDefault(customerId, new LinkedHashMap<>()).keySet());
        }

        /** Audience registered: each entry's type (news-channel, radio-channel), customerId, channelId. */
        public synchronized List<Map<String, Object>> audience() {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : audience) list.add(Json.copy(a));
            return list;
        }

        /** The server's clock, which sets what a radio channel plays now. */
        public synchronized void clock(Clock clock) {
            this.clock = clock;
        }
    }

    /** The news and radio state of a server's store, for a test's own checks. */
    public static State state(Store store) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(store, s -> new State());
        }
    }

    @Override
    public Store.Reply route(ApiServer.Request r, Store store) {
        if (!r.path.startsWith("/news/") && !r.path.startsWith("/radio/")) return null;
        State state = state(store);
        synchronized (state) {
            return route(r, store, state);
        }
    }

    private Store.Reply route(ApiServer.Request r, Store store, State s) {
        Store.Account a = store.account(r);
        long customerId = a == null ? 0 : a.customerId;
        String key = r.method + " " + r.path;
        switch (key) {
            case "GET /news/channels": return Store.ok().put("channels", channelsFor(s, customerId, r.marketplace));
            case "GET /news/items": return Store.ok().put("items", page(items(r.marketplace, r.queryNumber("channelId", 0), ""), r));
            case "GET /news/search": return Store.ok().put("items", page(items(r.marketplace, 0, r.query.getOrDefault("q", "")), r));
            case "GET /radio/categories": return categories(r);
            default: break;
        }
        Matcher item = ITEM.matcher(r.path);
        if (r.method.equals("GET") && item.matches()) {
            Map<String, Object> found = newsItem(Long.parseLong(item.group(1)), r.marketplace);
            return found == null ? Store.fail("notFound") : Store.ok().put("newsItem", withUrls(found, r));
        }
        Matcher category = CATEGORY.matcher(r.path);
        if (r.method.equals("GET") && category.matches()) return category(r, store, Long.parseLong(category.group(1)));
        Matcher channel = CHANNEL.matcher(r.path);
        if (r.method.equals("GET") && channel.matches()) {
            Map<String, Object> c = radioChannel(Long.parseLong(channel.group(1)), r.marketplace);
            if (c == null) return Store.fail("notFound");
            return channel.group(2) == null ? Store.ok().put("channel", radioChannelOut(c, r)) : Store.ok().put("nowPlaying", nowPlaying(c, s));
        }
        // The rest belongs to a logged customer.
        if (a == null) return Store.fail("authFail");
        switch (key) {
            case "POST /news/channels/following": return saveFollowing(r, s, customerId);
            case "POST /news/channels/unread": return unread(r);
            case "POST /news/channels/audience": return audience(r, s, customerId, "news-channel");
            case "POST /radio/audience": return audience(r, s, customerId, "radio-channel");
            case "GET /news/mine": return myNews(r, s, customerId);
            case "POST /news/mine": return addMyNews(r, s, customerId);
            case "POST /news/mine/remove": return removeMyNews(r, s, customerId);
            default: return null;
        }
    }

    // ---- News channels

    /** The marketplace's channels with the customer's following, followed first, each by weight. */
    private static List<Map<String, Object>> channelsFor(State s, long customerId, String marketplace) {
        Map<Long, Map<String, Object>> followed = s.following.get(customerId);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : list("newsChannels")) {
            if (!inMarketplace(c, marketplace)) continue;
            Map<String, Object> out = Json.copy(c);
            out.remove("marketplaces");
            long id = Json.num(c, "newsChannelId");
            out.put("id", id);
            if (followed != null) {
                Map<String, Object> f = followed.get(id);
                out.put("following", f != null);
                out.put("notify", f != null && Json.bool(f, "notify"));
                if (f != null) out.put("weight", Json.num(f, "weight"));
            }
            out.put("amountUnread", 0L);
            out.put("createdAt", "2026-01-01T00:00:00Z");
            out.put("updatedAt", "2026-01-01T00:00:00Z");
            list.add(out);
        }
        list.sort(Comparator.comparing((Map<String, Object> c) -> !Json.bool(c, "following")).thenComparing(c -> Json.num(c, "weight")));
        return list;
    }

    /** The list sent is what the customer follows now; a channel left out is unfollowed. */
    private static Store.Reply saveFollowing(ApiServer.Request r, State s, long customerId) {
        Map<Long, Map<String, Object>> followed = new LinkedHashMap<>();
        for (Map<String, Object> c : r.items("channels")) {
            long id = Json.num(c, "newsChannelId");
            if (newsChannel(id, r.marketplace) == null) return Store.fail("notFound");
            followed.put(id, Json.obj("notify", Json.bool(c, "notify"), "weight", Json.num(c, "weight")));
        }
        s.following.put(customerId, followed);
        return Store.ok().put("channels", channelsFor(s, customerId, r.marketplace));
    }

    /** For each channel, the items published after the customer last viewed it. */
    private static Store.Reply unread(ApiServer.Request r) {
        List<Object> list = new ArrayList<>();
        long total = 0;
        for (Map<String, Object> c : r.items("channels")) {
            long id = Json.num(c, "newsChannelId");
            long viewedAt = Store.millis(c.get("viewedAt"));
            long quantity = 0;
            for (Map<String, Object> i : items(r.marketplace, id, "")) {
                if (Store.millis(i.get("newsPublishedAt")) > viewedAt) quantity++;
            }
            total += quantity;
            list.add(Json.obj("newsChannelId", id, "quantity", quantity));
        }
        return Store.ok().put("list", list).put("total", total);
    }

    private static Store.Reply audience(ApiServer.Request r, State s, long customerId, String type) {
        long channelId = Json.num(r.body, "channelId");
        boolean known = type.equals("radio-channel") ? radioChannel(channelId, r.marketplace) != null : newsChannel(channelId, r.marketplace) != null;
        if (!known) return Store.fail("notFound");
        s.audience.add(Json.obj("type", type, "customerId", customerId, "channelId", channelId,
                "userAgent", Json.str(r.body, "userAgent"), "createdAt", Store.now()));
        return Store.ok().put("registered", true);
    }

    // ---- News items

    /** The marketplace's items, newest first: a channel's (channelId > 0) or those matching a query. */
    private static List<Map<String, Object>> items(String marketplace, long channelId, String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> i : list("newsItems")) {
            if (newsChannel(Json.num(i, "newsChannelId"), marketplace) == null) continue;
            if (channelId > 0 && Json.num(i, "newsChannelId") != channelId) continue;
            String words = (Json.str(i, "title") + " " + Json.str(i, "content")).toLowerCase(Locale.ROOT);
            if (!words.contains(q)) continue;
            found.add(i);
        }
        found.sort(Comparator.comparing((Map<String, Object> i) -> Store.millis(i.get("newsPublishedAt"))).reversed());
        return found;
    }

    private static List<Object> page(List<Map<String, Object>> items, ApiServer.Request r) {
        int offset = (int) Math.min(items.size(), Math.max(0, r.queryNumber("offset", 0)));
        int size = (int) Math.max(0, r.queryNumber("size", 20));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> i : items.subList(offset, Math.min(items.size(), offset + size))) out.add(withUrls(i, r));
        return out;
    }

    /** The item as the app reads it (NewsItem): its audio on this server when it has some. */
    private static Map<String, Object> withUrls(Map<String, Object> stored, ApiServer.Request r) {
        Map<String, Object> out = Json.copy(stored);
        long id = Json.num(stored, "newsItemId");
        out.put("id", id);
        out.put("newsUpdatedAt", out.get("newsPublishedAt"));
        out.put("audioUrl", Json.bool(stored, "hasAudio") ? r.baseUrl + "/news/audio/" + id + ".wav" : "");
        out.put("kbSize", Json.bool(stored, "hasAudio") ? (long) wavSize(Json.num(stored, "duration")) / 1024 : 0L);
        out.put("revision", 1L);
        out.put("createdAt", out.get("newsPublishedAt"));
        out.put("updatedAt", out.get("newsPublishedAt"));
        return out;
    }

    private static Store.Reply myNews(ApiServer.Request r, State s, long customerId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> m : s.myNews.getOrDefault(customerId, new LinkedHashMap<>()).values()) {
            Map<String, Object> item = newsItem(Json.num(m, "newsItemId"), r.marketplace);
            if (item == null) continue;
            Map<String, Object> out = Json.copy(m);
            out.put("newsItem", withUrls(item, r));
            list.add(out);
        }
        return Store.ok().put("myNewsItems", list);
    }

    private static Store.Reply addMyNews(ApiServer.Request r, State s, long customerId) {
        long newsItemId = Json.num(r.body, "newsItemId");
        if (newsItem(newsItemId, r.marketplace) == null) return Store.fail("notFound");
        Map<Long, Map<String, Object>> mine = s.myNews.computeIfAbsent(customerId, k -> new LinkedHashMap<>());
        mine.computeIfAbsent(newsItemId, k -> Json.obj("id", s.nextId++, "newsItemId", newsItemId,
                "downloaded", false, "removed", false, "createdAt", Store.now()));
        return myNews(r, s, customerId).put("added", true);
    }

    @SuppressWarnings("unchecked")
    private static Store.Reply removeMyNews(ApiServer.Request r, State s, long customerId) {
        Object ids = r.body.get("newsItemIds");
        if (!(ids instanceof List)) throw new IllegalArgumentException("newsItemIds must be a list");
        Map<Long, Map<String, Object>> mine = s.myNews.computeIfAbsent(customerId, k -> new LinkedHashMap<>());
        boolean removed = false;
        for (Object id : (List<Object>) ids) {
            removed |= id instanceof Number && mine.remove(((Number) id).longValue()) != null;
        }
        return myNews(r, s, customerId).put("removed", removed);
    }

    // ---- Radio

    private static Store.Reply categories(ApiServer.Request r) {
        List<Object> categories = new ArrayList<>();
        for (Map<String, Object> c : list("radioCategories")) {
            if (inMarketplace(c, r.marketplace)) categories.add(categoryOut(c, r));
        }
        Map<String, Object> featured = categories.isEmpty() ? null : radioChannel(Json.num(data(), "featuredRadioChannelId"), r.marketplace);
        return Store.ok().put("featuredChannel", featured == null ? Json.obj() : radioChannelOut(featured, r)).put("categories", categories);
    }

    /**
     * The banner that opens the radio from a featured page (a "section" banner, as the app reads
     * it), for a marketplace that has radio categories; null for one without.
     */
    static Map<String, Object> radioBanner(ApiServer.Request r, long pageLayoutId) {
        for (Map<String, Object> c : list("radioCategories")) {
            if (!inMarketplace(c, r.marketplace)) continue;
            return Json.obj("id", 0L, "title", "Rádio", "bannerType", "section", "width", 600L, "height", 200L, "image", "",
                    "url", "", "descriptionText", "", "pageLayoutId", pageLayoutId, "section", "radio");
        }
        return null;
    }

    /** A category's channels and its related catalog products (relatedCatalogIds) sold in the marketplace. */
    @SuppressWarnings("unchecked")
    private static Store.Reply category(ApiServer.Request r, Store store, long categoryId) {
        for (Map<String, Object> c : list("radioCategories")) {
            if (Json.num(c, "id") != categoryId || !inMarketplace(c, r.marketplace)) continue;
            List<Object> channels = new ArrayList<>();
            for (Map<String, Object> ch : list("radioChannels")) {
                if (Json.num(ch, "categoryId") == categoryId) channels.add(radioChannelOut(ch, r));
            }
            List<Object> products = new ArrayList<>();
            for (Object id : c.get("relatedCatalogIds") instanceof List ? (List<Object>) c.get("relatedCatalogIds") : new ArrayList<>()) {
                Store.Reply product = store.product(r, ((Number) id).longValue(), false);
                if (product.success) products.add(product.data.get("product"));
            }
            return Store.ok().put("category", categoryOut(c, r)).put("channels", channels).put("products", products);
        }
        return Store.fail("notFound");
    }

    private static Map<String, Object> categoryOut(Map<String, Object> c, ApiServer.Request r) {
        long id = Json.num(c, "id");
        return Json.obj("id", id, "title", Json.str(c, "title"), "image", "", "thumbnail", "");
    }

    /** A channel as the app reads it (RadioChannel): its stream and now-playing address here. */
    private static Map<String, Object> radioChannelOut(Map<String, Object> c, ApiServer.Request r) {
        long id = Json.num(c, "id");
        String categoryTitle = "";
        for (Map<String, Object> cat : list("radioCategories")) {
            if (Json.num(cat, "id") == Json.num(c, "categoryId")) categoryTitle = Json.str(cat, "title");
        }
        return Json.obj("id", id, "title", Json.str(c, "title"), "categoryTitle", categoryTitle,
                "streamUrl", r.baseUrl + "/radio/streams/" + id + ".wav", "image", "", "thumbnail", "", "featuredThumbnail", "",
                "realtimeSource", "brisatia", "realtimeUrl", r.baseUrl + "/radio/channels/" + id + "/now-playing",
                "freeContent", Json.bool(c, "freeContent"));
    }

    /** The playlist runs in a loop from the epoch: what plays at the server clock's instant. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> nowPlaying(Map<String, Object> channel, State s) {
        List<Object> playlist = channel.get("playlist") instanceof List ? (List<Object>) channel.get("playlist") : new ArrayList<>();
        long total = 0;
        for (Object t : playlist) total += Json.num((Map<String, Object>) t, "duration");
        if (total <= 0) return Json.obj("isValid", false);
        long now = s.clock.instant().getEpochSecond();
        long at = now % total;
        for (Object t : playlist) {
            Map<String, Object> track = (Map<String, Object>) t;
            long duration = Json.num(track, "duration");
            if (at < duration) {
                long start = now - at;
                return Json.obj("isValid", true, "title", Json.str(track, "title"), "artist", Json.str(track, "artist"),
                        "album", Json.str(track, "album"), "genre", Json.str(track, "genre"), "duration", duration,
                        "startTime", Instant.ofEpochSecond(start).toString(), "endTime", Instant.ofEpochSecond(start + duration).toString());
            }
            at -= duration;
        }
        return Json.obj("isValid", false);
    }

    // ---- Audio

    /**
     * Answers GET /news/audio/{id}.wav and /radio/streams/{id}.wav with a generated tone; false for
     * any other call. A news item's audio lasts its duration, a radio stream one minute.
     */
    static boolean sendMedia(HttpExchange exchange) throws IOException {
        Matcher m = MEDIA.matcher(exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("GET") || !m.matches()) return false;
        long id = Long.parseLong(m.group(2));
        Map<String, Object> source = m.group(1).equals("news/audio") ? newsItem(id, null) : radioChannel(id, null);
        if (source == null || (m.group(1).equals("news/audio") && !Json.bool(source, "hasAudio"))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return true;
        }
        long seconds = m.group(1).equals("news/audio") ? Json.num(source, "duration") : 60;
        long tone = Json.num(source, "tone") > 0 ? Json.num(source, "tone") : 220 + id % 200;
        byte[] wav = wav(seconds, tone);
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, wav.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(wav);
        }
        return true;
    }

    private static int wavSize(long seconds) {
        return 44 + (int) (seconds * SAMPLE_RATE * 2);
    }

    /** 16-bit mono PCM at 8 kHz: a sine tone of the given frequency. */
    private static byte[] wav(long seconds, long frequency) {
        int samples = (int) (seconds * SAMPLE_RATE);
        ByteArrayOutputStream out = new ByteArrayOutputStream(wavSize(seconds));
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + samples * 2, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, SAMPLE_RATE, 4);
        le(out, SAMPLE_RATE * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            le(out, (int) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 8000), 2);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >>> (8 * i));
    }

    // ---- Data (news.json)

    private static Map<String, Object> newsChannel(long id, String marketplace) {
        for (Map<String, Object> c : list("newsChannels")) {
            if (Json.num(c, "newsChannelId") == id) return marketplace == null || inMarketplace(c, marketplace) ? c : null;
        }
        return null;
    }

    private static Map<String, Object> newsItem(long id, String marketplace) {
        for (Map<String, Object> i : list("newsItems")) {
            if (Json.num(i, "newsItemId") == id) {
                return marketplace == null || newsChannel(Json.num(i, "newsChannelId"), marketplace) != null ? i : null;
            }
        }
        return null;
    }

    private static Map<String, Object> radioChannel(long id, String marketplace) {
        for (Map<String, Object> c : list("radioChannels")) {
            if (Json.num(c, "id") != id) continue;
            for (Map<String, Object> cat : list("radioCategories")) {
                if (Json.num(cat, "id") == Json.num(c, "categoryId")) return marketplace == null || inMarketplace(cat, marketplace) ? c : null;
            }
        }
        return null;
    }

    private static boolean inMarketplace(Map<String, Object> entry, String marketplace) {
        Object list = entry.get("marketplaces");
        return !(list instanceof List) || ((List<?>) list).contains(marketplace);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String key) {
        Object list = data().get(key);
        return list instanceof List ? (List<Map<String, Object>>) list : new ArrayList<>();
    }

    /** news.json: the apiserver.news property, else beside catalog.json (stubs/api-server, the working directory, above the classes). */
    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> data() {
        if (data != null) return data;
        List<Path> candidates = new ArrayList<>();
        String property = System.getProperty("apiserver.news", "");
        if (!property.isEmpty()) candidates.add(Paths.get(property));
        candidates.addAll(Arrays.asList(Paths.get("stubs/api-server/news.json"), Paths.get("news.json")));
        try {
            Path dir = Paths.get(NewsRoutes.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParent()) {
                candidates.add(dir.resolve("news.json"));
                candidates.add(dir.resolve("stubs/api-server/news.json"));
            }
        } catch (Exception e) {
            // No code source location: the working directory's candidates remain.
        }
        for (Path candidate : candidates) {
            if (!Files.isRegularFile(candidate)) continue;
            try {
                data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(candidate), StandardCharsets.UTF_8));
                return data;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        throw new IllegalStateException("api-server: news.json not found (set -Dapiserver.news=PATH)");
    }
}
