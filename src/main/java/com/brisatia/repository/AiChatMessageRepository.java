/*
 * Reads and writes rows of the ai_chat_message table through LocalDatabase, keyed by numeric id,
 * by uuid, by thread uuid or by parent message uuid. Single writes go straight to LocalDatabase,
 * while addAll wraps repeated add calls in one Android SQLite transaction. The ordered queries
 * sort by sequence and then by id in the same direction. Counts come back as ints cast from the
 * long that LocalDatabase returns.
 */
package com.brisatia.repository;

import android.database.sqlite.SQLiteDatabase;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.AiChatMessage;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Storage for AI chat messages in the app's local database; every operation is a static call, with no Java state.
 */
abstract public class AiChatMessageRepository
{
    public static void truncate()
    {
        LocalDatabase.delete("ai_chat_message", null);
    }

    public static long add(AiChatMessage aiChatMessage)
    {
        // add gives LocalDatabase.save the uuid column as its key, whereas insert passes no key
        // column.
        return LocalDatabase.save("ai_chat_message", aiChatMessage, "uuid");
    }

    public static void update(long id, AiChatMessage aiChatMessage)
    {
        LocalDatabase.update("ai_chat_message", id, aiChatMessage);
    }

    public static long insert(AiChatMessage aiChatMessage)
    {
        return LocalDatabase.insert("ai_chat_message", aiChatMessage);
    }

    public static void addAll(ArrayList<AiChatMessage> aiChatMessages)
    {
        SQLiteDatabase database = LocalDatabase.get();
        // setTransactionSuccessful is reached only after every add returns. If one add throws,
        // endTransaction in finally runs without it and Android rolls back the transaction opened
        // on LocalDatabase.get(). An empty list commits an empty transaction.
        database.beginTransaction();
        try {
            for (AiChatMessage aiChatMessage : aiChatMessages) {
                add(aiChatMessage);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public static int countByThreadUuid(String threadUuid)
    {
        return (int) LocalDatabase.longFor("SELECT COUNT(*) FROM ai_chat_message WHERE threadUuid = ?", threadUuid);
    }

    public static void removeByUuid(String uuid)
    {
        LocalDatabase.delete("ai_chat_message", "uuid = ?", uuid);
    }

    public static void removeByThreadUuid(String threadUuid)
    {
        LocalDatabase.delete("ai_chat_message", "threadUuid = ?", threadUuid);
    }

    public static AiChatMessage findById(long id)
    {
        return LocalDatabase.first(AiChatMessage.class, "SELECT * FROM ai_chat_message WHERE id = ? ORDER BY id", id);
    }

    public static AiChatMessage findByUuid(String uuid)
    {
        return LocalDatabase.first(AiChatMessage.class, "SELECT * FROM ai_chat_message WHERE uuid = ? ORDER BY id", uuid);
    }

    public static ArrayList<AiChatMessage> findAllByThreadOrderBySequence(String threadUuid, boolean asc)
    {
        // direction is always one of two fixed strings, and it applies to the id tie-break too.
        // For example, asc false gives ORDER BY sequence DESC, id DESC, so messages with equal
        // sequence come highest id first.
        String direction = asc ? " ASC" : " DESC";
        return LocalDatabase.query(AiChatMessage.class, "SELECT * FROM ai_chat_message WHERE threadUuid = ? ORDER BY sequence" + direction + ", id" + direction, threadUuid);
    }

    public static ArrayList<AiChatMessage> findAllByParentMessageOrderBySequence(String parentMessageUuid, boolean asc)
    {
        String direction = asc ? " ASC" : " DESC";
        return LocalDatabase.query(AiChatMessage.class, "SELECT * FROM ai_chat_message WHERE parentMessageUuid = ? ORDER BY sequence" + direction + ", id" + direction, parentMessageUuid);
    }

    /**
     * 0 when the thread has no messages.
     */
    public static int getLatestSequenceByThreadUuid(String threadUuid)
    {
        return (int) LocalDatabase.longFor("SELECT COALESCE(MAX(sequence), 0) FROM ai_chat_message WHERE threadUuid = ?", threadUuid);
    }

    public static final class CppProxy extends AiChatMessageRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // A zero reference is refused before registering with NativeObjectManager.
            // nativeDestroy is static and takes the reference, not the proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        public static void nativeDestroy(long nativeRef)
        {
            // There is no native object behind a repository: nothing to free.
        }
    }
}
