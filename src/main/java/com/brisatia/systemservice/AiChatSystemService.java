package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.AiChatQuestion;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AiChat system service.
 *
 */
public abstract class AiChatSystemService {

    /**
     * initialize, sendQuestion, retry, getQuestion and initializeForProduct share one result type.
     * Callers read thread, question, answer and suggestions the same way for all five.
     */
    public static native AiChatSystemServiceThreadMessageData initialize(AiChatQuestion question);

    public static native AiChatSystemServiceThreadMessageData sendQuestion(AiChatQuestion question);

    public static native AiChatSystemServiceThreadMessageData retry(String messageId);

    public static native AiChatSystemServiceThreadMessageData getQuestion(String threadId, String questionId);

    public static native AiChatSystemServiceGetThreadsData getThreads();

    /**
     * isAll is passed through unchanged, and the signature still requires threadId when isAll is
     * set.
     */
    public static native AiChatSystemServiceRemoveThreadData removeThread(String threadId, boolean isAll);

    public static native AiChatSystemServiceChangeThreadTitleData changeThreadTitle(String threadId, String customTitle);

    public static native AiChatSystemServiceAudioStreamAuthenticateData audioStreamAuthenticate(String threadId);

    public static native AiChatSystemServiceGetThreadMessagesData getThreadMessages(String threadId, boolean bookDetails);

    public static native AiChatSystemServiceThreadMessageData initializeForProduct(long productId);

    public static native AiChatSystemServiceMarkAllMessagesReadData markAllMessagesRead(String threadId);

    /**
     * Has no instance methods, because every operation of this service is static.
     */
    public static final class CppProxy extends AiChatSystemService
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
