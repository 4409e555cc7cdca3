/* A plain stand-in for the AI chat's answering service, which is not here: it answers from the catalog's data on the product asked about. */
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The AI chat routes (/aichat/...): each customer's threads and their messages, kept on the
 * account. A thread started from a product answers on that product; any other thread answers with
 * the catalog's products whose data holds the question's words, each named as {{product:ID}} for
 * the app's product card. An account without a subscription has FREE_QUESTIONS questions (every
 * question it asked, retries too, whether or not its thread still exists); past them the question
 * is kept unanswered and the reply says reach_free_message_limit. An answer's audio, streamed by a
 * token the audio authentication gave, is a tone made in code, higher for the female voice.
 */
final class AiChatRoutes implements ApiServer.Routes {
    static final int FREE_QUESTIONS = 5;
    private static final Pattern THREAD = Pattern.compile("/aichat/threads/([^/]+)/(questions|messages|remove|title|read)(?:/([^/]+))?");
    private static final Pattern RETRY = Pattern.compile("/aichat/messages/([^/]+)/retry");
    private static final Pattern STREAM = Pattern.compile("/dimo/media/stream/([^/]+)");
    /** Per server, the audio tokens it gave. */
    private static final Map<Store, Set<String>> TOKENS = Collections.synchronizedMap(new WeakHashMap<>());
    /** An answer's audio lasts this long, sent at eight times its playing rate, as the chapters' audio is. */
    private static final int AUDIO_SECONDS = 30;

    @Override
    public Store.Reply route(ApiServer.Request r, Store store) {
        if (!r.path.startsWith("/aichat/")) return null;
        Store.Account a = store.account(r);
        if (a == null) return Store.fail("authFail");
        String key = r.method + " " + r.path;
        if (key.equals("GET /aichat/threads")) return threads(a);
        if (key.equals("POST /aichat/threads")) return ask(r, store, a, newThread(a, 0, Json.str(r.body, "message")));
        if (key.equals("POST /aichat/threads/product")) return productThread(r, store, a, Json.num(r.body, "catalogId"));
        if (key.equals("POST /aichat/audio/authenticate")) {
            if (find(a, Json.str(r.body, "threadId")) == null) return Store.fail("notFound");
            String token = UUID.randomUUID().toString();
            TOKENS.computeIfAbsent(store, s -> ConcurrentHashMap.newKeySet()).add(token);
            return Store.ok().put("token", token);
        }
        Matcher m = RETRY.matcher(r.path);
        if (r.method.equals("POST") && m.matches()) return retry(r, store, a, m.group(1));
        m = THREAD.matcher(r.path);
        if (!m.matches()) return null;
        Map<String, Object> thread = a.aiChatThreads.get(m.group(1));
        if (thread == null) return Store.fail("threadNotFound");
        switch (r.method + " " + m.group(2) + (m.group(3) == null ? "" : " id")) {
            case "POST questions": return ask(r, store, a, thread);
            case "GET questions id": return question(thread, m.group(3));
            case "GET messages": return Store.ok().put("list", messages(thread));
            case "POST remove":
                a.aiChatThreads.remove(m.group(1));
                return Store.ok();
            case "POST title":
                String title = Json.str(r.body, "customTitle").trim();
                if (title.isEmpty()) return Store.fail("invalidTitle");
                thread.put("title", title);
                thread.put("updatedAt", Store.now());
                return Store.ok().put("thread", threadJson(thread));
            case "POST read":
                for (Map<String, Object> message : messages(thread)) message.put("read", true);
                return Store.ok().put("thread", threadJson(thread));
            default: return null;
        }
    }

    private static Store.Reply threads(Store.Account a) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> thread : a.aiChatThreads.values()) list.add(threadJson(thread));
        list.sort((x, y) -> Json.str(cast(y), "lastMessageReceivedAt").compareTo(Json.str(cast(x), "lastMessageReceivedAt")));
        return Store.ok().put("list", list);
    }

    /** A product's thread: the customer's one for that product, else a new one; with questions to start from. */
    private static Store.Reply productThread(ApiServer.Request r, Store store, Store.Account a, long catalogId) {
        Map<String, Object> product = product(r, store, catalogId);
        if (product == null) return Store.fail("notFound");
        Map<String, Object> thread = null;
        for (Map<String, Object> t : a.aiChatThreads.values()) {
            if (Json.num(t, "catalogId") == catalogId) thread = t;
        }
        if (thread == null) thread = newThread(a, catalogId, Json.str(product, "title"));
        String title = Json.str(product, "title");
        List<Object> suggestions = new ArrayList<>();
        for (String question : new String[] {r.text("Do que trata \"" + title + "\"?", "¿De qué trata \"" + title + "\"?"),
                r.text("Quem escreveu \"" + title + "\"?", "¿Quién escribió \"" + title + "\"?"),
                r.text("Quantos capítulos tem \"" + title + "\"?", "¿Cuántos capítulos tiene \"" + title + "\"?")}) {
            suggestions.add(Json.obj("question", question));
        }
        return Store.ok().put("thread", threadJson(thread)).put("suggestedQuestions", suggestions);
    }

    /** Keeps the question and its answer in the thread; the answer is ready at once. */
    private static Store.Reply ask(ApiServer.Request r, Store store, Store.Account a, Map<String, Object> thread) {
        String text = Json.str(r.body, "message").trim();
        if (text.isEmpty()) return Store.fail("emptyQuestion", r.text("Escreva uma pergunta.", "Escriba una pregunta."));
        Map<String, Object> question = message(thread, "", "question", text);
        question.put("read", true);
        if (overLimit(a)) {
            return new Store.Reply(true, "reach_free_message_limit", null).put("thread", threadJson(thread)).put("question", question);
        }
        Map<String, Object> answer = message(thread, Json.str(question, "uuid"), "answer", answer(r, store, thread, text));
        return Store.ok().put("thread", threadJson(thread)).put("question", question).put("answer", answer);
    }

    private static Store.Reply question(Map<String, Object> thread, String questionId) {
        Map<String, Object> question = null, answer = null;
        for (Map<String, Object> message : messages(thread)) {
            if (Json.str(message, "uuid").equals(questionId)) question = message;
            if (Json.str(message, "parentMessageUuid").equals(questionId)) answer = message;
        }
        if (question == null) return Store.fail("notFound");
        Store.Reply reply = Store.ok().put("thread", threadJson(thread)).put("question", question);
        return answer == null ? reply : reply.put("answer", answer);
    }

    /** Answers a question (or an answer's question) again, in place of the answer it had. */
    private static Store.Reply retry(ApiServer.Request r, Store store, Store.Account a, String messageId) {
        Map<String, Object> thread = find(a, messageId);
        if (thread == null) return Store.fail("notFound");
        Map<String, Object> question = null;
        for (Map<String, Object> message : messages(thread)) {
            if (Json.str(message, "uuid").equals(messageId)) question = message;
        }
        String parent = Json.str(question, "parentMessageUuid");
        for (Map<String, Object> message : messages(thread)) {
            if (!parent.isEmpty() && Json.str(message, "uuid").equals(parent)) question = message;
        }
        String questionId = Json.str(question, "uuid");
        if (overLimit(a)) return new Store.Reply(true, "reach_free_message_limit", null).put("thread", threadJson(thread)).put("question", question);
        messages(thread).removeIf(message -> Json.str(message, "parentMessageUuid").equals(questionId));
        Map<String, Object> answer = message(thread, questionId, "answer", answer(r, store, thread, Json.str(question, "message")));
        return Store.ok().put("thread", threadJson(thread)).put("question", question).put("answer", answer);
    }

    // ---- Answers from the catalog

    private static String answer(ApiServer.Request r, Store store, Map<String, Object> thread, String question) {
        long catalogId = Json.num(thread, "catalogId");
        if (catalogId > 0) {
            Map<String, Object> product = product(r, store, catalogId);
            return product == null ? r.text("Este título não está mais no catálogo.", "Este título ya no está en el catálogo.")
                    : onProduct(r, store, product, words(question));
        }
        List<Map<String, Object>> found = matching(r, store, words(question));
        if (found.isEmpty()) {
            return r.text("Não encontrei no catálogo nada sobre \"" + question + "\".", "No encontré en el catálogo nada sobre \"" + question + "\".");
        }
        StringBuilder out = new StringBuilder(r.text("Encontrei no catálogo:", "Encontré en el catálogo:"));
        for (Map<String, Object> p : found) {
            out.append("\n\n**").append(Json.str(p, "title")).append("**, ").append(r.text("de ", "de ")).append(Json.str(p, "author"))
                    .append("\n\n").append(Json.str(p, "synopsis")).append("\n\n{{product:").append(Json.num(p, "catalogId")).append("}}");
        }
        return out.toString();
    }

    /** The product's data the question asks for: author, narrator, chapters, duration, else the synopsis. */
    @SuppressWarnings("unchecked")
    private static String onProduct(ApiServer.Request r, Store store, Map<String, Object> p, List<String> words) {
        String title = "**" + Json.str(p, "title") + "**";
        if (has(words, "autor", "escreveu", "escribio", "escritor")) {
            return r.text(title + " foi escrito por " + Json.str(p, "author") + " (" + Json.str(p, "publisher") + ").",
                    title + " fue escrito por " + Json.str(p, "author") + " (" + Json.str(p, "publisher") + ").");
        }
        if (has(words, "narra", "narrador", "narracao", "narracion", "voz")) {
            return r.text(title + " é narrado por " + Json.str(p, "narrator") + ".", title + " es narrado por " + Json.str(p, "narrator") + ".");
        }
        if (has(words, "capitulo", "capitulos")) {
            List<Object> chapters = (List<Object>) store.product(r, Json.num(p, "catalogId"), true).data.get("chapters");
            StringBuilder out = new StringBuilder(r.text(title + " tem " + chapters.size() + " capítulos:", title + " tiene " + chapters.size() + " capítulos:"));
            for (Object c : chapters) out.append("\n- ").append(Json.str(cast(c), "title"));
            return out.toString();
        }
        if (has(words, "dura", "duracao", "duracion", "tempo", "tiempo", "horas", "minutos")) {
            long minutes = Math.round(Json.num(p, "duration") / 60.0);
            return r.text(title + " dura " + minutes + " minutos.", title + " dura " + minutes + " minutos.");
        }
        return title + " (" + Json.str(p, "author") + "): " + Json.str(p, "synopsis");
    }

    /** The marketplace's products holding the most of the question's words (at most three). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> matching(ApiServer.Request r, Store store, List<String> words) {
        List<Map<String, Object>> found = new ArrayList<>();
        Map<Map<String, Object>, Integer> scores = new LinkedHashMap<>();
        for (Object item : (List<Object>) store.products(r).data.get("products")) {
            Map<String, Object> p = cast(item);
            // A word of the title, subtitle, author or narrator counts twice a word of the synopsis or category.
            List<String> names = words(Json.str(p, "title") + " " + Json.str(p, "subtitle") + " " + Json.str(p, "author") + " " + Json.str(p, "narrator"));
            List<String> text = words(Json.str(p, "synopsis") + " " + Json.str(p, "analyticsCategoryName"));
            int score = 0;
            for (String word : words) {
                if (word.length() < 4) continue;
                if (names.contains(word)) score += 2;
                if (text.contains(word)) score++;
            }
            if (score > 0) {
                scores.put(p, score);
                found.add(p);
            }
        }
        int best = scores.values().stream().max(Integer::compare).orElse(0);
        found.removeIf(p -> scores.get(p) < best);
        return found.subList(0, Math.min(3, found.size()));
    }

    private static Map<String, Object> product(ApiServer.Request r, Store store, long catalogId) {
        Object product = store.product(r, catalogId, false).data.get("product");
        return product == null ? null : cast(product);
    }

    /** Lower-case words without accents. */
    private static List<String> words(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        List<String> words = new ArrayList<>();
        for (String word : plain.split("[^a-z0-9]+")) {
            if (!word.isEmpty()) words.add(word);
        }
        return words;
    }

    private static boolean has(List<String> words, String... any) {
        for (String word : words) {
            for (String a : any) {
                if (word.startsWith(a)) return true;
            }
        }
        return false;
    }

    // ---- Threads and messages

    private static Map<String, Object> newThread(Store.Account a, long catalogId, String title) {
        String now = Store.now();
        String shortTitle = title.length() > 40 ? title.substring(0, 40).trim() + "…" : title;
        Map<String, Object> thread = Json.obj("id", (long) a.aiChatThreads.size() + 1, "uuid", UUID.randomUUID().toString(),
                "catalogId", catalogId, "title", shortTitle, "createdAt", now, "updatedAt", now, "lastMessageReceivedAt", now,
                "messages", new ArrayList<Map<String, Object>>());
        a.aiChatThreads.put(Json.str(thread, "uuid"), thread);
        return thread;
    }

    private static Map<String, Object> message(Map<String, Object> thread, String parent, String type, String text) {
        List<Map<String, Object>> messages = messages(thread);
        int sequence = messages.isEmpty() ? 1 : (int) Json.num(messages.get(messages.size() - 1), "sequence") + 1;
        String now = Store.now();
        Map<String, Object> message = Json.obj("id", (long) sequence, "threadId", Json.num(thread, "id"), "threadUuid", Json.str(thread, "uuid"),
                "parentMessageUuid", parent, "uuid", UUID.randomUUID().toString(), "type", type, "message", text, "audio", "",
                "read", false, "sequence", (long) sequence, "durationMs", 0L, "status", "ready", "createdAt", now);
        messages.add(message);
        thread.put("lastMessageReceivedAt", now);
        thread.put("updatedAt", now);
        return message;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> messages(Map<String, Object> thread) {
        return (List<Map<String, Object>>) thread.get("messages");
    }

    /** The thread as the app reads it (AiChatThread): read when no message waits to be read. */
    private static Map<String, Object> threadJson(Map<String, Object> thread) {
        Map<String, Object> json = Json.copy(thread);
        json.remove("messages");
        long unread = messages(thread).stream().filter(message -> !Json.bool(message, "read")).count();
        json.put("read", unread == 0);
        json.put("unreadCount", unread);
        return json;
    }

    private static Map<String, Object> find(Store.Account a, String messageId) {
        for (Map<String, Object> thread : a.aiChatThreads.values()) {
            for (Map<String, Object> message : messages(thread)) {
                if (Json.str(message, "uuid").equals(messageId)) return thread;
            }
        }
        return null;
    }

    /** Counts one more question the account asked; whether it is past its free ones without a subscription. */
    private static boolean overLimit(Store.Account a) {
        return ++a.aiChatQuestionsAsked > FREE_QUESTIONS && !a.hasSubscription;
    }

    /**
     * Sends the audio of /dimo/media/stream/{token}?voice=female_1 or male_1 as a WAV, for a token
     * the server gave (404 for another); false for other paths.
     */
    static boolean sendAudio(HttpExchange exchange, Store store) throws IOException {
        Matcher stream = STREAM.matcher(exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("GET") || !stream.matches()) return false;
        if (!TOKENS.getOrDefault(store, Set.of()).contains(stream.group(1))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return true;
        }
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        byte[] wav = LibraryRoutes.wav(query.contains("voice=female") ? 440 : 220, AUDIO_SECONDS);
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, wav.length);
        try (OutputStream out = exchange.getResponseBody()) {
            int chunk = wav.length / AUDIO_SECONDS;
            for (int offset = 0; offset < wav.length; offset += chunk) {
                out.write(wav, offset, Math.min(chunk, wav.length - offset));
                out.flush();
                Thread.sleep(125);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object value) {
        return (Map<String, Object>) value;
    }
}
