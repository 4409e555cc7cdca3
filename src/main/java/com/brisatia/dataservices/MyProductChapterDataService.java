/*
 * Exposes static storage operations for product chapters, with lookups, counts, removals and flag
 * setters keyed by catalog id, chapter id or both. Each call forwards its arguments unchanged to a
 * static native method on the nested proxy and returns the native result as is, so filtering,
 * ordering and error behaviour are all decided in native code. No Java-side state links the calls,
 * and none must come before another. The nested proxy wraps a native handle with a once-only
 * release.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.MyProductChapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyProductChapterDataService {
  public static void truncate() {
    CppProxy.truncate();
  }

  /**
   * add and insert share a signature but reach different native methods; their difference is not
   * visible from Java.
   */
  public static void add(MyProductChapter myProductChapter) {
    CppProxy.add(myProductChapter);
  }

  public static void insert(MyProductChapter myProductChapter) {
    CppProxy.insert(myProductChapter);
  }

  public static void update(long id, MyProductChapter myProductChapter) {
    CppProxy.update(id, myProductChapter);
  }

  public static boolean hasByCatalogId(long catalogId) {
    return CppProxy.hasByCatalogId(catalogId);
  }

  public static ArrayList<MyProductChapter> findAllByCatalogId(long catalogId) {
    return CppProxy.findAllByCatalogId(catalogId);
  }

  public static MyProductChapter findByChapterId(long chapterId) {
    return CppProxy.findByChapterId(chapterId);
  }

  /**
   * partOfPreview is passed straight through alongside the catalog id; the ordering and any
   * filtering it causes happen natively.
   */
  public static ArrayList<MyProductChapter> findAllByCatalogIdOrderBySequence(long catalogId, boolean partOfPreview) {
    return CppProxy.findAllByCatalogIdOrderBySequence(catalogId, partOfPreview);
  }

  public static void setDownloadedByChapterId(long chapterId, boolean downloaded) {
    CppProxy.setDownloadedByChapterId(chapterId, downloaded);
  }

  public static void removeByCatalogId(long catalogId) {
    CppProxy.removeByCatalogId(catalogId);
  }

  public static void removeByChapterId(long chapterId) {
    CppProxy.removeByChapterId(chapterId);
  }

  public static int countByCatalogId(long catalogId) {
    return CppProxy.countByCatalogId(catalogId);
  }

  /**
   * Returns an int count produced natively for the given catalog and downloaded flag.
   */
  public static int countByCatalogIdAndDownloaded(long catalogId, boolean downloaded) {
    return CppProxy.countByCatalogIdAndDownloaded(catalogId, downloaded);
  }

  /**
   * The Java side does not choose which row counts as first; that selection, and the result when
   * none matches, come from native code.
   */
  public static MyProductChapter findFirstByCatalogIdAndDownloaded(long catalogId, boolean downloaded) {
    return CppProxy.findFirstByCatalogIdAndDownloaded(catalogId, downloaded);
  }

  /**
   * Takes no arguments, so its native effect is not limited to one catalog or chapter.
   */
  public static void setAllNotDownloaded() {
    CppProxy.setAllNotDownloaded();
  }

  public static void setDownloadedByCatalogId(long catalogId, boolean downloaded) {
    CppProxy.setDownloadedByCatalogId(catalogId, downloaded);
  }

  /**
   * Each instance owns one native handle; the static methods below work without any instance.
   */
  private static final class CppProxy extends MyProductChapterDataService {
    private final long nativeRef;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private CppProxy(long nativeRef) {
      // A zero handle is refused here so destroy never forwards zero.
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    private native void nativeDestroy(long nativeRef);
    public void _djinni_private_destroy() {
      // The atomic flag lets exactly one caller, explicit or from finalize, free the handle.
      if (!this.destroyed.getAndSet(true))
        nativeDestroy(this.nativeRef);
    }
    /**
     * The guard makes finalize safe to reach after an explicit destroy, since the handle is not
     * released again.
     */
    protected void finalize() throws java.lang.Throwable {
      _djinni_private_destroy();
      super.finalize();
    }

    public static native void truncate();

    public static native void add(MyProductChapter myProductChapter);

    public static native void insert(MyProductChapter myProductChapter);

    public static native void update(long id, MyProductChapter myProductChapter);

    public static native boolean hasByCatalogId(long catalogId);

    public static native ArrayList<MyProductChapter> findAllByCatalogId(long catalogId);

    public static native MyProductChapter findByChapterId(long chapterId);

    public static native ArrayList<MyProductChapter> findAllByCatalogIdOrderBySequence(long catalogId, boolean partOfPreview);

    public static native void setDownloadedByChapterId(long chapterId, boolean downloaded);

    public static native void removeByCatalogId(long catalogId);

    public static native void removeByChapterId(long chapterId);

    public static native int countByCatalogId(long catalogId);

    public static native int countByCatalogIdAndDownloaded(long catalogId, boolean downloaded);

    public static native MyProductChapter findFirstByCatalogIdAndDownloaded(long catalogId, boolean downloaded);

    public static native void setAllNotDownloaded();

    public static native void setDownloadedByCatalogId(long catalogId, boolean downloaded);
  }
}
