package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.AiChatMessage;
import com.brisatia.domain.AiChatMessagePart;
import com.brisatia.domain.AiChatSuggestedQuestion;
import com.brisatia.domain.AiChatThread;
import com.brisatia.enumerator.AiChatMessagePartEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper for generating AiChat objects
 */
public abstract class AiChatHelper {
    /**
     * Create empty Message
     */
    public static AiChatMessage createMessage() {
        return message("", "", "", "", "");
    }

    /**
     * Create an answer AiChatMessage
     */
    public static AiChatMessage createAnswerMessage(String threadId, String id, String status) {
        return message(threadId, id, "answer", "", status);
    }

    /**
     * Create an errorLike AiChatMessage
     */
    public static AiChatMessage createErrorMessage(String threadId, String id, String message) {
        return message(threadId, id, "error", message, "error");
    }

    /**
     * Create an question AiChatMessage
     */
    public static AiChatMessage createQuestionMessage(String threadId, String id, String content, String status) {
        return message(threadId, id, "question", content, status);
    }

    /**
     * Create an subscription AiChatMessage
     */
    public static AiChatMessage createSubscriptionMessage(String threadId, String id, String content) {
        return message(threadId, id, "subscription", content, "ready");
    }

    /**
     * Create an suggestion questions AiChatMessage
     */
    public static AiChatMessage createSuggestedQuestionsMessage(String threadId, String id, String content) {
        return message(threadId, id, "suggested-questions", content, "ready");
    }

    /**
     * Create a AiChatSuggestedQuestion used to show the suggested questions
     */
    public static AiChatSuggestedQuestion createSuggestedQuestion() {
        return new AiChatSuggestedQuestion("");
    }

    /**
     * Create a AiChatThread
     */
    public static AiChatThread createThread() {
        Date now = new Date();
        return new AiChatThread(0, "", 0, "", true, 0, now, now, now);
    }

    /**
     * Generate the audio stream url
     */
    public static String getAudioStreamUrl(String token, boolean isFemaleVoice) {
        // The answering service streams a message's audio by the token audioStreamAuthenticate gave.
        return MarketplaceHelper.getMarketplaceDimoMediaBaseUrl() + "/stream/" + token
                + "?voice=" + (isFemaleVoice ? "female_1" : "male_1");
    }

    /**
     * Generate a list of MessageParts
     */
    public static ArrayList<AiChatMessagePart> getMessageParts(String content) {
        // An answer is markdown in which the answering service names a catalog product as
        // {{product:ID}}; each such mark becomes a product card between the text around it.
        ArrayList<AiChatMessagePart> parts = new ArrayList<>();
        Matcher matcher = PRODUCT_MARK.matcher(content == null ? "" : content);
        int start = 0;
        while (matcher.find()) {
            addMarkdown(parts, content.substring(start, matcher.start()));
            parts.add(new AiChatMessagePart(AiChatMessagePartEnum.PRODUCT, "", Long.parseLong(matcher.group(1))));
            start = matcher.end();
        }
        addMarkdown(parts, content == null ? "" : content.substring(start));
        return parts;
    }

    private static final Pattern PRODUCT_MARK = Pattern.compile("\\{\\{product:(\\d+)\\}\\}");

    private static void addMarkdown(ArrayList<AiChatMessagePart> parts, String text) {
        if (!text.trim().isEmpty()) parts.add(new AiChatMessagePart(AiChatMessagePartEnum.MARKDOWN, text.trim(), 0));
    }

    private static AiChatMessage message(String threadId, String id, String type, String content, String status) {
        return new AiChatMessage(0, 0, threadId, "", id, type, content, "", true, 0, 0, status, new Date());
    }

    /**
     * Native-backed subclass of the helper. Every helper method is a static native, so callers
     * never need an instance; this class only holds a handle to a native object.
     */
    public static final class CppProxy extends AiChatHelper
    {
        private CppProxy(long nativeRef)
        {
            // A zero handle points at no native object, so it is rejected before being stored or
            // registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration ties release of the native object to this proxy; without it the native
            // side is never freed.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        /**
         * Static and given the raw handle, so cleanup can run after the proxy itself is gone.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
