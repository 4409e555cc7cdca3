/*
 * Reads and writes rows of the ai_chat_thread table through LocalDatabase by id or uuid, and lists
 * threads by lastMessageReceivedAt, newest first, with id breaking ties. search and
 * getTotalAmountUnread build their results in SQL rather than in Java.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.AiChatThread;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Storage for AI chat threads in the app's local database, reached only through static calls.
 */
abstract public class AiChatThreadRepository
{
    public static void truncate()
    {
        LocalDatabase.delete("ai_chat_thread", null);
    }

    public static long add(AiChatThread aiChatThread)
    {
        // Passes uuid to LocalDatabase.save as the key column; insert passes none.
        return LocalDatabase.save("ai_chat_thread", aiChatThread, "uuid");
    }

    public static void update(long id, AiChatThread aiChatThread)
    {
        LocalDatabase.update("ai_chat_thread", id, aiChatThread);
    }

    public static long insert(AiChatThread aiChatThread)
    {
        return LocalDatabase.insert("ai_chat_thread", aiChatThread);
    }

    public static void removeByUuid(String uuid)
    {
        LocalDatabase.delete("ai_chat_thread", "uuid = ?", uuid);
    }

    public static AiChatThread findByUuid(String uuid)
    {
        return LocalDatabase.first(AiChatThread.class, "SELECT * FROM ai_chat_thread WHERE uuid = ? ORDER BY id", uuid);
    }

    public static ArrayList<AiChatThread> search(String query)
    {
        // The query is wrapped in % on both sides, so "news" becomes "%news%" and matches any
        // title containing it. A % or _ typed in the query also acts as a wildcard.
        return LocalDatabase.query(AiChatThread.class, "SELECT * FROM ai_chat_thread WHERE title LIKE ? ORDER BY lastMessageReceivedAt DESC, id DESC", "%" + query + "%");
    }

    public static ArrayList<AiChatThread> findAllOrderByLastMessageReceivedAtDesc()
    {
        return LocalDatabase.query(AiChatThread.class, "SELECT * FROM ai_chat_thread ORDER BY lastMessageReceivedAt DESC, id DESC");
    }

    public static int getTotalAmountUnread()
    {
        // COALESCE turns the NULL that SUM gives over an empty table into 0, so an empty table
        // reports 0 unread. The long is then cast to int.
        return (int) LocalDatabase.longFor("SELECT COALESCE(SUM(unreadCount), 0) FROM ai_chat_thread");
    }

    public static ArrayList<AiChatThread> findAll()
    {
        // Unlike the other list queries, this one orders by id alone.
        return LocalDatabase.query(AiChatThread.class, "SELECT * FROM ai_chat_thread ORDER BY id");
    }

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

        public static void nativeDestroy(long nativeRef)
        {
            // There is no native object behind a repository: nothing to free.
        }
    }
}
