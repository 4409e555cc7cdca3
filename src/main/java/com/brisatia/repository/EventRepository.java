/*
 * Queues events in the event table through LocalDatabase. Events are inserted, read back in id
 * order while uploaded is 0, and deleted one at a time by id.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Event;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

abstract public class EventRepository
{
    public static void truncate()
    {
        LocalDatabase.delete("event", null);
    }

    public static long insert(Event event)
    {
        return LocalDatabase.insert("event", event);
    }

    public static void removeById(long id)
    {
        LocalDatabase.delete("event", "id = ?", id);
    }

    public static ArrayList<Event> findAllNotUploadedByTypeAndLimit(String type, int limit)
    {
        // The limit is bound like any other argument and cast to INTEGER in SQL so that LIMIT gets
        // a number. With limit 50, at most the 50 lowest-id pending events of that type are
        // returned.
        return LocalDatabase.query(Event.class, "SELECT * FROM event WHERE uploaded = 0 AND type = ? ORDER BY id LIMIT CAST(? AS INTEGER)", type, limit);
    }

    public static ArrayList<Event> findAllNotUploadedByType(String type)
    {
        // Uses the same filter without a limit, so every pending event of the type comes back.
        return LocalDatabase.query(Event.class, "SELECT * FROM event WHERE uploaded = 0 AND type = ? ORDER BY id", type);
    }

    public static ArrayList<Event> findAllNotUploaded()
    {
        // Returns pending events of all types, lowest id first.
        return LocalDatabase.query(Event.class, "SELECT * FROM event WHERE uploaded = 0 ORDER BY id");
    }

    public static final class CppProxy extends EventRepository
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
