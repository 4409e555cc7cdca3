/*
 * Provides static storage operations for news items kept by the user, covering inserts, updates,
 * lookups by row id or news item id, ordered and unordered listings, removals and flag updates,
 * all passed through to static native methods on the nested proxy. Results and any exceptions come
 * back unchanged, and no Java-side state or locking is involved. The nested proxy wraps a native
 * handle with a release that runs at most once.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.MyNewsItem;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyNewsItemDataService {
  public static void truncate() {
    CppProxy.truncate();
  }

  /**
   * Both add and insert return a long from distinct native entry points; nothing on the Java side
   * shows how the two differ.
   */
  public static long add(MyNewsItem myNewsItem) {
    return CppProxy.add(myNewsItem);
  }

  public static long insert(MyNewsItem myNewsItem) {
    return CppProxy.insert(myNewsItem);
  }

  public static void update(long id, MyNewsItem myNewsItem) {
    CppProxy.update(id, myNewsItem);
  }

  public static MyNewsItem findById(long id) {
    return CppProxy.findById(id);
  }

  /**
   * Ordering is done by native code; this method returns the list exactly as received.
   */
  public static ArrayList<MyNewsItem> findAllOrderByCreatedAtDesc() {
    return CppProxy.findAllOrderByCreatedAtDesc();
  }

  public static void removeById(long id) {
    CppProxy.removeById(id);
  }

  public static ArrayList<MyNewsItem> findAll() {
    return CppProxy.findAll();
  }

  public static void removeByNewsItemId(long newsItemId) {
    CppProxy.removeByNewsItemId(newsItemId);
  }

  public static MyNewsItem findByNewsItemId(long newsItemId) {
    return CppProxy.findByNewsItemId(newsItemId);
  }

  public static boolean hasByNewsItemId(long newsItemId) {
    return CppProxy.hasByNewsItemId(newsItemId);
  }

  public static void setRemovedByNewsItemId(long newsItemId, boolean removed) {
    CppProxy.setRemovedByNewsItemId(newsItemId, removed);
  }

  /**
   * Takes no key, so whatever the native side changes applies across the store rather than to a
   * single row.
   */
  public static void setAllNotDownloaded() {
    CppProxy.setAllNotDownloaded();
  }

  public static void setDownloadedByNewsItemId(long newsItemId, boolean downloaded) {
    CppProxy.setDownloadedByNewsItemId(newsItemId, downloaded);
  }

  /**
   * The handle stored in each instance is separate from the static native calls, which need no
   * instance.
   */
  private static final class CppProxy extends MyNewsItemDataService {
    private final long nativeRef;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private CppProxy(long nativeRef) {
      // Rejecting zero up front means nativeDestroy always receives a non-zero handle.
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    private native void nativeDestroy(long nativeRef);
    public void _djinni_private_destroy() {
      // getAndSet returns false only for the first caller, so a later finalize after an explicit
      // destroy does nothing.
      if (!this.destroyed.getAndSet(true))
        nativeDestroy(this.nativeRef);
    }
    /**
     * Release happens before the superclass finalizer runs.
     */
    protected void finalize() throws java.lang.Throwable {
      _djinni_private_destroy();
      super.finalize();
    }

    public static native void truncate();

    public static native long add(MyNewsItem myNewsItem);

    public static native long insert(MyNewsItem myNewsItem);

    public static native void update(long id, MyNewsItem myNewsItem);

    public static native MyNewsItem findById(long id);

    public static native ArrayList<MyNewsItem> findAllOrderByCreatedAtDesc();

    public static native void removeById(long id);

    public static native ArrayList<MyNewsItem> findAll();

    public static native void removeByNewsItemId(long newsItemId);

    public static native MyNewsItem findByNewsItemId(long newsItemId);

    public static native boolean hasByNewsItemId(long newsItemId);

    public static native void setRemovedByNewsItemId(long newsItemId, boolean removed);

    public static native void setAllNotDownloaded();

    public static native void setDownloadedByNewsItemId(long newsItemId, boolean downloaded);
  }
}
