/*
 * Wraps the AI chat HTTP API and mirrors its answers into AiChatThreadRepository and
 * AiChatMessageRepository. Each public call makes one ApiClient request and returns a result
 * object that holds the server response, even when that response failed. The local tables change
 * only when the response reports success. Question, answer and retry calls all end in
 * threadMessage, which stores the thread through storeThread and then adds the question and answer
 * messages. getThreads reconciles the whole local thread table with the server's list, and
 * getThreadMessages replaces one thread's stored messages.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.AiChatMessage;
import com.brisatia.domain.AiChatQuestion;
import com.brisatia.domain.AiChatSuggestedQuestion;
import com.brisatia.domain.AiChatThread;
import com.brisatia.repository.AiChatMessageRepository;
import com.brisatia.repository.AiChatThreadRepository;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AiChat system service.
 *
 */
public abstract class AiChatSystemService {

    /**
     * Creates a thread by posting the first question. The body carries threadUuid, message and
     * voice, taken from the question.
     */
    public static AiChatSystemServiceThreadMessageData initialize(AiChatQuestion question) {
        return threadMessage(ApiClient.post("/aichat/threads", questionBody(question)));
    }

    public static AiChatSystemServiceThreadMessageData sendQuestion(AiChatQuestion question) {
        // Posts the question under the thread named by the question's own threadUuid.
        return threadMessage(ApiClient.post(threadPath(question.getThreadUuid()) + "/questions", questionBody(question)));
    }

    public static AiChatSystemServiceThreadMessageData retry(String messageId) {
        // The retry request has an empty body; the message id alone names what to retry.
        return threadMessage(ApiClient.post("/aichat/messages/" + messageId + "/retry", ApiClient.body()));
    }

    public static AiChatSystemServiceThreadMessageData getQuestion(String threadId, String questionId) {
        return threadMessage(ApiClient.get(threadPath(threadId) + "/questions/" + questionId));
    }

    public static AiChatSystemServiceGetThreadsData getThreads() {
        ApiClient.Result result = ApiClient.get("/aichat/threads");
        // On failure the caller gets an empty list, and the local thread and message tables stay
        // as they were.
        if (!result.response.getSuccess()) {
            return new AiChatSystemServiceGetThreadsData(result.response, new ArrayList<AiChatThread>());
        }
        // The server's list is the whole set: threads removed elsewhere leave the local tables too.
        ArrayList<AiChatThread> remote = RecordJson.listFromJson(result.data.optJSONArray("list"), AiChatThread.class);
        // Every remote thread is added first. Its uuid is also kept in the set, so the next loop
        // can find local threads the server no longer lists.
        HashSet<String> remoteUuids = new HashSet<>();
        for (AiChatThread thread : remote) {
            remoteUuids.add(thread.getUuid());
            AiChatThreadRepository.add(thread);
        }
        // Example: local threads A, B and C, server list A and C. A and C are added again, then B
        // and all of B's messages are removed. The returned list is read back from the repository,
        // ordered by last message received, newest first, so it is not in the server's order.
        for (AiChatThread local : AiChatThreadRepository.findAll()) {
            if (!remoteUuids.contains(local.getUuid())) removeLocalThread(local.getUuid());
        }
        return new AiChatSystemServiceGetThreadsData(result.response, AiChatThreadRepository.findAllOrderByLastMessageReceivedAtDesc());
    }

    /**
     * isAll is sent to the server as given. The local thread and its messages are dropped only
     * after the server reports success.
     */
    public static AiChatSystemServiceRemoveThreadData removeThread(String threadId, boolean isAll) {
        ApiClient.Result result = ApiClient.post(threadPath(threadId) + "/remove", ApiClient.body("isAll", isAll));
        if (result.response.getSuccess()) removeLocalThread(threadId);
        return new AiChatSystemServiceRemoveThreadData(result.response);
    }

    public static AiChatSystemServiceChangeThreadTitleData changeThreadTitle(String threadId, String customTitle) {
        ApiClient.Result result = ApiClient.post(threadPath(threadId) + "/title", ApiClient.body("customTitle", customTitle));
        // storeThread returns the stored row when the request succeeded. Otherwise it returns the
        // thread parsed from the reply.
        return new AiChatSystemServiceChangeThreadTitleData(result.response, storeThread(result));
    }

    public static AiChatSystemServiceAudioStreamAuthenticateData audioStreamAuthenticate(String threadId) {
        ApiClient.Result result = ApiClient.post("/aichat/audio/authenticate", ApiClient.body("threadId", threadId));
        // The token is an empty string when the reply has no "token" key.
        return new AiChatSystemServiceAudioStreamAuthenticateData(result.response, result.data.optString("token", ""));
    }

    public static AiChatSystemServiceGetThreadMessagesData getThreadMessages(String threadId, boolean bookDetails) {
        // The flag is written into the query as "true" or "false".
        ApiClient.Result result = ApiClient.get(threadPath(threadId) + "/messages?bookDetails=" + bookDetails);
        // The parsed list is returned even on failure. On success, all stored messages of the
        // thread are removed before the new ones are added, so messages missing from the server's
        // list disappear locally too.
        ArrayList<AiChatMessage> list = RecordJson.listFromJson(result.data.optJSONArray("list"), AiChatMessage.class);
        if (result.response.getSuccess()) {
            AiChatMessageRepository.removeByThreadUuid(threadId);
            AiChatMessageRepository.addAll(list);
        }
        return new AiChatSystemServiceGetThreadMessagesData(result.response, list);
    }

    public static AiChatSystemServiceThreadMessageData initializeForProduct(long productId) {
        // The product id goes to the server under the key "catalogId".
        return threadMessage(ApiClient.post("/aichat/threads/product", ApiClient.body("catalogId", productId)));
    }

    public static AiChatSystemServiceMarkAllMessagesReadData markAllMessagesRead(String threadId) {
        ApiClient.Result result = ApiClient.post(threadPath(threadId) + "/read", ApiClient.body());
        // The thread is stored first, so the returned thread reflects the server's state after the
        // read call.
        AiChatThread thread = storeThread(result);
        if (result.response.getSuccess()) {
            // Only unread messages are rewritten. Each is replaced by a copy with every field kept
            // except read, which is set to true; messages already read are skipped and not written
            // again.
            for (AiChatMessage m : AiChatMessageRepository.findAllByThreadOrderBySequence(threadId, true)) {
                if (m.getRead()) continue;
                AiChatMessageRepository.update(m.getId(), new AiChatMessage(m.getId(), m.getThreadId(), m.getThreadUuid(),
                        m.getParentMessageUuid(), m.getUuid(), m.getType(), m.getMessage(), m.getAudio(), true,
                        m.getSequence(), m.getDurationMs(), m.getStatus(), m.getCreatedAt()));
            }
        }
        return new AiChatSystemServiceMarkAllMessagesReadData(result.response, thread);
    }

    private static String threadPath(String threadId) {
        // The thread id is appended to the path as given.
        return "/aichat/threads/" + threadId;
    }

    private static JSONObject questionBody(AiChatQuestion question) {
        // The same three fields make up the body for both a new thread and a follow-up question.
        return ApiClient.body("threadUuid", question.getThreadUuid(), "message", question.getMessage(), "voice", question.getVoice());
    }

    /**
     * The thread, question, answer and suggestions of one answer; the thread and the messages the
     * server holds are kept in the local tables. A missing answer has an empty uuid.
     */
    private static AiChatSystemServiceThreadMessageData threadMessage(ApiClient.Result result) {
        // The thread is stored before its messages.
        AiChatThread thread = storeThread(result);
        AiChatMessage question = RecordJson.fromJson(result.data.optJSONObject("question"), AiChatMessage.class);
        AiChatMessage answer = RecordJson.fromJson(result.data.optJSONObject("answer"), AiChatMessage.class);
        if (result.response.getSuccess()) {
            // A message is added only when it carries a uuid, so a reply without an answer adds
            // just the question.
            if (!question.getUuid().isEmpty()) AiChatMessageRepository.add(question);
            if (!answer.getUuid().isEmpty()) AiChatMessageRepository.add(answer);
        }
        // Suggestions are parsed whatever the response, and they are never stored.
        ArrayList<AiChatSuggestedQuestion> suggestions =
                RecordJson.listFromJson(result.data.optJSONArray("suggestedQuestions"), AiChatSuggestedQuestion.class);
        return new AiChatSystemServiceThreadMessageData(result.response, thread, question, answer, suggestions);
    }

    private static AiChatThread storeThread(ApiClient.Result result) {
        // The thread is stored only on success and only when it has a uuid.
        AiChatThread thread = RecordJson.fromJson(result.data.optJSONObject("thread"), AiChatThread.class);
        if (result.response.getSuccess() && !thread.getUuid().isEmpty()) {
            AiChatThreadRepository.add(thread);
            // The row is read back by uuid, so callers get the stored thread rather than the
            // parsed one. If the lookup finds nothing, the parsed thread is returned.
            AiChatThread stored = AiChatThreadRepository.findByUuid(thread.getUuid());
            if (stored != null) return stored;
        }
        return thread;
    }

    /**
     * Removing by uuid clears both the thread row and every message stored under that thread uuid.
     */
    private static void removeLocalThread(String threadId) {
        AiChatThreadRepository.removeByUuid(threadId);
        AiChatMessageRepository.removeByThreadUuid(threadId);
    }

    public static final class CppProxy extends AiChatSystemService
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
