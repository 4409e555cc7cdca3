package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.AiChatMessage;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Storage for AI chat messages; every operation is a static native call, with no Java state.
 */
abstract public class AiChatMessageRepository
{
    public static native void truncate();

    /**
     * Returns a long, which the code suggests is the new row id; update and findById take that id.
     */
    public static native long add(AiChatMessage aiChatMessage);

    public static native void update(long id, AiChatMessage aiChatMessage);

    public static native long insert(AiChatMessage aiChatMessage);

    public static native void addAll(ArrayList<AiChatMessage> aiChatMessages);

    public static native int countByThreadUuid(String threadUuid);

    public static native void removeByUuid(String uuid);

    public static native void removeByThreadUuid(String threadUuid);

    public static native AiChatMessage findById(long id);

    public static native AiChatMessage findByUuid(String uuid);

    /**
     * The asc flag picks ascending or descending sequence order.
     */
    public static native ArrayList<AiChatMessage> findAllByThreadOrderBySequence(String threadUuid, boolean asc);

    public static native ArrayList<AiChatMessage> findAllByParentMessageOrderBySequence(String parentMessageUuid, boolean asc);

    /**
     * The value returned when the thread has no messages is fixed by native code.
     */
    public static native int getLatestSequenceByThreadUuid(String threadUuid);

    /**
     * Wraps a native handle; the zero check and registration match the other generated proxies.
     */
    public static final class CppProxy extends AiChatMessageRepository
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
