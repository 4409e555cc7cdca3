package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.AiChatMessage;
import com.brisatia.domain.AiChatMessagePart;
import com.brisatia.domain.AiChatSuggestedQuestion;
import com.brisatia.domain.AiChatThread;

import java.util.ArrayList;

/**
 * Helper for generating AiChat objects
 */
public abstract class AiChatHelper {
    /**
     * Create empty Message
     */
    public static native AiChatMessage createMessage();

    /**
     * Create an answer AiChatMessage
     */
    public static native AiChatMessage createAnswerMessage(String content, String threadId, String id);

    /**
     * Create an errorLike AiChatMessage
     */
    public static native AiChatMessage createErrorMessage(String message, String id, String threadId);

    /**
     * Create an question AiChatMessage
     */
    public static native AiChatMessage createQuestionMessage(String content, String id, String threadId, String createdAt);

    /**
     * Create an subscription AiChatMessage
     */
    public static native AiChatMessage createSubscriptionMessage(String content, String id, String threadId);

    /**
     * Create an suggestion questions AiChatMessage
     */
    public static native AiChatMessage createSuggestedQuestionsMessage(String content, String id, String threadId);

    /**
     * Create a AiChatSuggestedQuestion used to show the suggested questions
     */
    public static native AiChatSuggestedQuestion createSuggestedQuestion();

    /**
     * Create a AiChatThread
     */
    public static native AiChatThread createThread();

    /**
     * Generate the audio stream url
     */
    public static native String getAudioStreamUrl(String productId, boolean isMarketplaceVoice);

    /**
     * Generate a list of MessageParts
     */
    public static native ArrayList<AiChatMessagePart> getMessageParts(String content);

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
