/*
 * A stand-in for the app's API server, which cannot be had: a small working replacement on the
 * JDK's com.sun.net.httpserver, bound to 127.0.0.1 only. It holds accounts and their sessions, the
 * catalog read from catalog.json beside it, and each customer's library, bookmarks, pauses and
 * events, in memory, and answers in the app's envelope:
 * {"success": bool, "message": key, "error": {"code", "message"} (optional), "data": {...}}.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ApiServer {
    private static final Pattern PRODUCT = Pattern.compile("/products/(\\d+)(/chapters)?");
    /** A cover at the address the app builds (AppUtil.getImageUrlFromNameAndSize): media, type, id, size, file name. */
    private static final Pattern COVER = Pattern.compile("/media/catalog/(?:book|ebook)-cover-image/(\\d+)/\\d+x\\d+/[^/]+");
    /** The paths that answer only a logged customer (Authorization: Bearer token). */
    private static final List<String> CUSTOMER_PATHS = Arrays.asList("/library", "/bookmarks", "/pauses", "/pauses/reset", "/events");

    /**
     * The routes of each part of the app, in a file of its own beside this one: each answers the
     * calls it knows and returns null for the rest. A part registers its routes with one line here.
     */
    interface Routes {
        Store.Reply route(Request request, Store store);
    }

    private static final List<Routes> ROUTES = Arrays.asList(
            new AiChatRoutes(),
            new KidsRoutes(),
            new SubscriptionRoutes(),
            new BackgroundRoutes(),
            new CatalogRoutes(),
            new LibraryRoutes(),
            new NewsRoutes(),
            new ReadingRoutes(),
            new AccountRoutes()
    );

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private volatile boolean verbose;

    private ApiServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.executor = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        api.verbose = true;
        System.out.println("api-server listening on http://127.0.0.1:" + api.port());
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static ApiServer start(int port) {
        try {
            Store store = new Store(readCatalog(catalogFile()));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ApiServer api = new ApiServer(server, store);
            server.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException("api-server cannot start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The server's state, for a test's own calls (granting what no start or setting grants). */
    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * catalog.json beside the server: the apiserver.catalog property, else stubs/api-server or the
     * working directory, else a folder above the compiled classes.
     */
    private static Path catalogFile() {
        String property = System.getProperty("apiserver.catalog", "");
        if (!property.isEmpty()) return Paths.get(property);
        List<Path> candidates = new ArrayList<>(Arrays.asList(Paths.get("stubs/api-server/catalog.json"), Paths.get("catalog.json")));
        try {
            Path dir = Paths.get(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParent()) {
                candidates.add(dir.resolve("catalog.json"));
                candidates.add(dir.resolve("stubs/api-server/catalog.json"));
            }
        } catch (Exception e) {
            // No code source location: the working directory's candidates remain.
        }
        for (Path candidate : candidates) {
            if (Files.isRegularFile(candidate)) return candidate;
        }
        throw new IllegalStateException("api-server: catalog.json not found (set -Dapiserver.catalog=PATH)");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> readCatalog(Path file) throws IOException {
        Object json = Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        Object products = json instanceof Map ? ((Map<String, Object>) json).get("products") : null;
        if (!(products instanceof List)) throw new IllegalStateException(file + " has no \"products\" list");
        return (List<Map<String, Object>>) products;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Store.Reply reply;
        try {
            if (NewsRoutes.sendMedia(exchange)) return;
            Matcher cover = COVER.matcher(exchange.getRequestURI().getPath());
            if (exchange.getRequestMethod().equals("GET") && cover.matches()) {
                sendCover(exchange, Long.parseLong(cover.group(1)));
                return;
            }
            if (AccountRoutes.sendMyData(exchange, store)) return;
            String mp = exchange.getRequestHeaders().getFirst("X-Marketplace");
            String page = SubscriptionRoutes.page(exchange.getRequestURI().getPath(), mp == null ? "br" : mp.toLowerCase());
            if (page != null) {
                sendPage(exchange, page);
                return;
            }
            if (LibraryRoutes.sendMedia(exchange, store)) return;
            if (AiChatRoutes.sendAudio(exchange, store)) return;
            if (ReadingRoutes.sendBook(exchange, store)) return;
            Request request = new Request(exchange, port());
            synchronized (store) {
                reply = route(request);
            }
            if (reply == null) {
                status = 404;
                reply = Store.fail("notFound", "No route for " + request.method + " " + request.path);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            reply = Store.fail("badRequest", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = Store.fail("serverError", String.valueOf(e));
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("success", reply.success);
        envelope.put("message", reply.message);
        if (reply.error != null) envelope.put("error", reply.error);
        envelope.put("data", reply.data);
        byte[] body = (reply.html != null ? reply.html : Json.write(envelope)).getBytes(StandardCharsets.UTF_8);
        if (verbose) {
            System.err.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status
                    + (reply.success ? " ok" : " " + reply.message));
        }
        exchange.getResponseHeaders().set("Content-Type", (reply.html != null ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Store.Reply route(Request r) {
        if (!Store.MARKETPLACES.contains(r.marketplace)) {
            return Store.fail("invalidMarketplace", "Unknown marketplace: " + r.marketplace);
        }
        for (Routes routes : ROUTES) {
            Store.Reply reply = routes.route(r, store);
            if (reply != null) return reply;
        }
        String key = r.method + " " + r.path;
        switch (key) {
            case "POST /customer/login": return store.login(r);
            case "POST /customer/signup": return store.signup(r);
            case "GET /customer": return store.customer(r);
            case "POST /customer/logout": return store.logout(r);
            case "GET /products": return store.products(r);
            default: break;
        }
        Matcher product = PRODUCT.matcher(r.path);
        if (r.method.equals("GET") && product.matches()) {
            return store.product(r, Long.parseLong(product.group(1)), product.group(2) != null);
        }
        if (!CUSTOMER_PATHS.contains(r.path)) return null;
        Store.Account a = store.account(r);
        if (a == null) return Store.fail("authFail");
        switch (key) {
            case "GET /library": return store.library(r, a);
            case "POST /library": return store.addToLibrary(r, a);
            case "GET /bookmarks": return store.bookmarks(r, a);
            case "POST /bookmarks": return store.saveBookmarks(r, a);
            case "GET /pauses": return store.pauses(r, a);
            case "POST /pauses": return store.savePauses(r, a);
            case "POST /pauses/reset": return store.resetPause(r, a);
            case "GET /events": return store.events(r, a);
            case "POST /events": return store.saveEvents(r, a);
            default: return null;
        }
    }

    /** A plain web page (text/html), as the marketplace's site answers the app's web views. */
    static void sendPage(HttpExchange exchange, String page) throws IOException {
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain cover, 240x240 in the product's color with a darker band, so screens show an image. */
    private void sendCover(HttpExchange exchange, long catalogId) throws IOException {
        int color;
        synchronized (store) {
            color = store.coverColor(catalogId);
        }
        if (color < 0) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int size = 240;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                deflate.write(0);
                int c = y > size * 3 / 4 ? (color >> 1) & 0x7f7f7f : color;
                for (int x = 0; x < size; x++) {
                    deflate.write(c >> 16);
                    deflate.write(c >> 8);
                    deflate.write(c);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, data.length);
        png.write(typeBytes, 0, 4);
        png.write(data, 0, data.length);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** One call as the store reads it: the app's headers, the query and the JSON body. */
    static final class Request {
        final String method, path, marketplace, token, baseUrl, headerDeviceId;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, Object> body;

        @SuppressWarnings("unchecked")
        Request(HttpExchange exchange, int port) throws IOException {
            method = exchange.getRequestMethod();
            String p = exchange.getRequestURI().getPath();
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            String mp = header(exchange, "X-Marketplace").toLowerCase();
            marketplace = mp.isEmpty() ? "br" : mp;
            String authorization = header(exchange, "Authorization");
            token = authorization.regionMatches(true, 0, "Bearer ", 0, 7) ? authorization.substring(7).trim() : "";
            headerDeviceId = header(exchange, "X-Device-Id");
            String host = header(exchange, "Host");
            baseUrl = "http://" + (host.isEmpty() ? "127.0.0.1:" + port : host);
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Object json = text.isEmpty() ? new LinkedHashMap<String, Object>() : Json.parse(text);
            if (!(json instanceof Map)) throw new IllegalArgumentException("The body must be a JSON object");
            body = (Map<String, Object>) json;
        }

        /** Text for the customer's language: Portuguese in br, Spanish elsewhere. */
        String text(String portuguese, String spanish) {
            return marketplace.equals("br") ? portuguese : spanish;
        }

        /** The device of a login: the body's deviceId, else the X-Device-Id header. */
        String deviceId(String fromBody) {
            return !fromBody.isEmpty() ? fromBody : headerDeviceId.isEmpty() ? "unknown" : headerDeviceId;
        }

        long queryNumber(String key, long fallback) {
            try {
                return query.containsKey(key) ? Long.parseLong(query.get(key)) : fallback;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Query parameter " + key + " must be a number");
            }
        }

        /** The records of a POST: the body's list under key ({"bookmarks": [...]}), or the body itself. */
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> items(String key) {
            List<Map<String, Object>> items = new ArrayList<>();
            if (!(body.get(key) instanceof List)) {
                items.add(body);
                return items;
            }
            for (Object item : (List<Object>) body.get(key)) {
                if (!(item instanceof Map)) throw new IllegalArgumentException(key + " must hold JSON objects");
                items.add((Map<String, Object>) item);
            }
            return items;
        }

        private static String header(HttpExchange exchange, String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value.trim();
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }
}
