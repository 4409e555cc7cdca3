/*
 * Exposes bookmark storage operations as static calls, each forwarding its arguments unchanged to
 * a same-named static native method on the nested proxy and returning whatever that method
 * returns. The Java side keeps no state, checks no argument and catches nothing, so any exception
 * thrown from native code reaches the caller as is. The nested proxy also wraps a per-instance
 * native handle and releases it at most once, when destroyed explicitly or when the instance is
 * finalized.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.LocalBookmark;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class is abstract and every public member is static, so callers use it without creating any
 * instance.
 */
public abstract class BookmarkDataService {
  public static void truncate() {
    CppProxy.truncate();
  }

  public static long insert(LocalBookmark bookmark) {
    return CppProxy.insert(bookmark);
  }

  public static void update(long id, LocalBookmark bookmark) {
    CppProxy.update(id, bookmark);
  }

  public static LocalBookmark findFirstNotUploaded() {
    return CppProxy.findFirstNotUploaded();
  }

  public static void setUploadedById(long bookmarkId, boolean uploaded) {
    CppProxy.setUploadedById(bookmarkId, uploaded);
  }

  public static void removeByCatalogId(long catalogId) {
    CppProxy.removeByCatalogId(catalogId);
  }

  public static void setRemovedById(long bookmarkId, boolean removed) {
    CppProxy.setRemovedById(bookmarkId, removed);
  }

  public static void removeById(long id) {
    CppProxy.removeById(id);
  }

  /**
   * The list and its order come entirely from the native side; nothing here sorts, filters or
   * copies it.
   */
  public static ArrayList<LocalBookmark> findAllByCatalogIdOrderByBookmarkedAtDesc(long catalogId) {
    return CppProxy.findAllByCatalogIdOrderByBookmarkedAtDesc(catalogId);
  }

  public static LocalBookmark findByRemoteId(long id) {
    return CppProxy.findByRemoteId(id);
  }

  public static LocalBookmark findById(long id) {
    return CppProxy.findById(id);
  }

  public static void setNotesById(long id, String notes) {
    CppProxy.setNotesById(id, notes);
  }

  /**
   * Each instance holds one native handle, but the static native methods below do not use it, so
   * the forwarding calls above work with no instance in existence.
   */
  private static final class CppProxy extends BookmarkDataService {
    private final long nativeRef;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private CppProxy(long nativeRef) {
      // A zero handle is rejected at construction, so the release path below can never be handed
      // zero.
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    private native void nativeDestroy(long nativeRef);
    public void _djinni_private_destroy() {
      // getAndSet flips the flag and returns its old value in one atomic step; with an explicit
      // destroy followed by finalize, or two threads racing, only the first caller reaches
      // nativeDestroy.
      if (!this.destroyed.getAndSet(true))
        nativeDestroy(this.nativeRef);
    }
    protected void finalize() throws java.lang.Throwable {
      _djinni_private_destroy();
      super.finalize();
    }

    public static native void truncate();

    public static native long insert(LocalBookmark bookmark);

    public static native void update(long id, LocalBookmark bookmark);

    public static native LocalBookmark findFirstNotUploaded();

    public static native void setUploadedById(long bookmarkId, boolean uploaded);

    public static native void removeByCatalogId(long catalogId);

    public static native void setRemovedById(long bookmarkId, boolean removed);

    public static native void removeById(long id);

    public static native ArrayList<LocalBookmark> findAllByCatalogIdOrderByBookmarkedAtDesc(long catalogId);

    public static native LocalBookmark findByRemoteId(long id);

    public static native LocalBookmark findById(long id);

    public static native void setNotesById(long id, String notes);
  }
}
