package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.AiChatThread;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Storage for AI chat threads, reached only through static native calls.
 */
abstract public class AiChatThreadRepository
{
    public static native void truncate();

    public static native long add(AiChatThread aiChatThread);

    public static native void update(long id, AiChatThread aiChatThread);

    public static native long insert(AiChatThread aiChatThread);

    public static native void removeByUuid(String uuid);

    public static native AiChatThread findByUuid(String uuid);

    public static native ArrayList<AiChatThread> search(String query);

    /**
     * Returns threads with the most recently received message first.
     */
    public static native ArrayList<AiChatThread> findAllOrderByLastMessageReceivedAtDesc();

    /**
     * One count for all threads, not a count per thread.
     */
    public static native int getTotalAmountUnread();

    public static native ArrayList<AiChatThread> findAll();

    /**
     * Proxy over a non-zero native handle, registered with NativeObjectManager for release.
     */
    public static final class CppProxy extends AiChatThreadRepository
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
