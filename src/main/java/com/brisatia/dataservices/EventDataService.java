/*
 * Gives static access to stored events, forwarding inserts, removals, a full wipe and lookups of
 * events not yet uploaded, optionally narrowed by type and by a count limit, to native code.
 * Arguments and results pass through unchanged. The nested proxy owns a native handle that is
 * released at most once.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.Event;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EventDataService {
  public static void truncate() {
    CppProxy.truncate();
  }

  public static long insert(Event event) {
    return CppProxy.insert(event);
  }

  public static void removeById(long id) {
    CppProxy.removeById(id);
  }

  public static ArrayList<Event> findAllNotUploaded() {
    return CppProxy.findAllNotUploaded();
  }

  public static ArrayList<Event> findAllNotUploadedByType(String type) {
    return CppProxy.findAllNotUploadedByType(type);
  }

  /**
   * The limit is passed through as given; nothing here rejects zero or negative values, so their
   * effect depends on the native side.
   */
  public static ArrayList<Event> findAllNotUploadedByTypeAndLimit(String type, int limit) {
    return CppProxy.findAllNotUploadedByTypeAndLimit(type, limit);
  }

  private static final class CppProxy extends EventDataService {
    private final long nativeRef;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private CppProxy(long nativeRef) {
      // A zero handle is refused so that destroy never sends zero to native code.
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    private native void nativeDestroy(long nativeRef);
    public void _djinni_private_destroy() {
      // Only the first caller to flip the flag frees the handle, even if threads race.
      if (!this.destroyed.getAndSet(true))
        nativeDestroy(this.nativeRef);
    }
    protected void finalize() throws java.lang.Throwable {
      _djinni_private_destroy();
      super.finalize();
    }

    public static native void truncate();

    public static native long insert(Event event);

    public static native void removeById(long id);

    public static native ArrayList<Event> findAllNotUploaded();

    public static native ArrayList<Event> findAllNotUploadedByType(String type);

    public static native ArrayList<Event> findAllNotUploadedByTypeAndLimit(String type, int limit);
  }
}
