/*
 * The API stand-in's routes for the library and the player: the chapters' audio, made in code as a
 * short WAV tone per chapter, and the Findaway licence service, which is not here and always refuses.
 * The library, bookmark, pause and event routes are the Store's own.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LibraryRoutes implements ApiServer.Routes {
    private static final Pattern MEDIA = Pattern.compile("/media/(\\d+)/(\\w+)\\.mp3");
    /** Each chapter's audio lasts this long, whatever the catalog says: enough to play, seek and skip. */
    static final int MEDIA_SECONDS = 60;
    private static final int SAMPLE_RATE = 8000;
    /**
     * The host's audio output plays whatever it receives at once, so the player (its User-Agent
     * names it) gets the audio at eight times its playing rate, as over a network, and goes on in
     * time rather than all at once; a download gets it whole.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2 * 8;
    /** A seek asks for the rest of the audio from a byte on. */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-\\d*");
    /** Per server, the chapters whose download a test holds. */
    private static final Map<Store, Map<Long, CountDownLatch>> HELD = Collections.synchronizedMap(new WeakHashMap<>());

    /** For a test: a download of the chapter's audio is answered only once the latch returned opens (within a minute). */
    public static CountDownLatch holdDownload(Store store, long chapterId) {
        CountDownLatch latch = new CountDownLatch(1);
        HELD.computeIfAbsent(store, s -> new ConcurrentHashMap<>()).put(chapterId, latch);
        return latch;
    }

    @Override
    public Store.Reply route(ApiServer.Request r, Store store) {
        switch (r.method + " " + r.path) {
            case "POST /findaway/licence":
            case "POST /findaway/session":
                return Store.fail("licenceRefused", r.text("A licença deste audiolivro não pôde ser obtida.",
                        "No se pudo obtener la licencia de este audiolibro."));
            default:
                return null;
        }
    }

    /**
     * Sends the audio of /media/{catalogId}/{chapterId or "sample"}.mp3 as a WAV; false for other
     * paths. The name keeps the catalog's .mp3: players tell the format by the content.
     */
    static boolean sendMedia(HttpExchange exchange, Store store) throws IOException {
        Matcher media = MEDIA.matcher(exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("GET") || !media.matches()) return false;
        long catalogId = Long.parseLong(media.group(1));
        long chapterId = media.group(2).equals("sample") ? 0 : parse(media.group(2));
        boolean known;
        synchronized (store) {
            known = chapterId < 0 ? false : chapterId == 0 ? store.coverColor(catalogId) >= 0 : store.chapter(catalogId, chapterId) != null;
        }
        if (!known) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return true;
        }
        byte[] wav = wav(220 + (int) (chapterId % 8) * 55, chapterId == 0 ? MEDIA_SECONDS / 2 : MEDIA_SECONDS);
        boolean player = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")).contains("Player");
        CountDownLatch held = player ? null : HELD.getOrDefault(store, Map.of()).get(chapterId);
        try {
            if (held != null) held.await(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        int start = range.matches() ? (int) Math.min(wav.length, Long.parseLong(range.group(1))) : 0;
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (start > 0) exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (wav.length - 1) + "/" + wav.length);
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, wav.length - start);
        try (OutputStream out = exchange.getResponseBody()) {
            int chunk = BYTES_PER_SECOND / 8;
            for (int offset = start; offset < wav.length; offset += chunk) {
                out.write(wav, offset, Math.min(chunk, wav.length - offset));
                out.flush();
                if (player) Thread.sleep(125);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A mono 16-bit PCM WAV of a quiet sine tone. */
    static byte[] wav(int hertz, int seconds) {
        int samples = SAMPLE_RATE * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
        out.writeBytes("RIFF".getBytes());
        little(out, 36 + samples * 2, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        little(out, 16, 4);
        little(out, 1, 2);
        little(out, 1, 2);
        little(out, SAMPLE_RATE, 4);
        little(out, SAMPLE_RATE * 2, 4);
        little(out, 2, 2);
        little(out, 16, 2);
        out.writeBytes("data".getBytes());
        little(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            little(out, (int) (Math.sin(2 * Math.PI * hertz * i / SAMPLE_RATE) * 4000), 2);
        }
        return out.toByteArray();
    }

    private static void little(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >>> (8 * i));
    }
}
