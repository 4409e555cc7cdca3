/*
 * Exposes download record operations as static calls, each passing its arguments straight to a
 * matching static native method on the nested proxy. Lookups, counts, flag setters and removals
 * are keyed by row id, by catalog id, by catalog and chapter id together, or by news item id, and
 * the Java layer adds nothing to any of them. No state is shared on the Java side, and nothing
 * constrains the order of calls here. The nested proxy wraps a native handle whose release is
 * guarded so it runs at most once per instance.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.Download;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DownloadDataService {
  public static void truncate() {
    CppProxy.truncate();
  }

  /**
   * The returned long is produced by native code and handed back unchanged.
   */
  public static long insert(Download download) {
    return CppProxy.insert(download);
  }

  public static void update(long id, Download download) {
    CppProxy.update(id, download);
  }

  public static Download findByCatalogId(long catalogId) {
    return CppProxy.findByCatalogId(catalogId);
  }

  public static Download findByCatalogIdAndChapterId(long catalogId, long chapterId) {
    return CppProxy.findByCatalogIdAndChapterId(catalogId, chapterId);
  }

  public static void removeByCatalogId(long catalogId) {
    CppProxy.removeByCatalogId(catalogId);
  }

  public static void removeById(long id) {
    CppProxy.removeById(id);
  }

  public static Download findById(long id) {
    return CppProxy.findById(id);
  }

  public static void setDownloadedByCatalogId(long catalogId, boolean downloaded) {
    CppProxy.setDownloadedByCatalogId(catalogId, downloaded);
  }

  public static void setDownloadedByCatalogIdAndChapterId(long catalogId, long chapterId, boolean downloaded) {
    CppProxy.setDownloadedByCatalogIdAndChapterId(catalogId, chapterId, downloaded);
  }

  public static void setDownloadedById(long id, boolean downloaded) {
    CppProxy.setDownloadedById(id, downloaded);
  }

  /**
   * The boolean result comes from native code untouched; what false means, and whether a null key
   * or value is accepted, is decided there.
   */
  public static boolean setDataValueById(long id, String key, String value) {
    return CppProxy.setDataValueById(id, key, value);
  }

  public static void setSizeInBytesById(long id, long sizeInBytes) {
    CppProxy.setSizeInBytesById(id, sizeInBytes);
  }

  public static Download findByNewsItemId(long newsItemId) {
    return CppProxy.findByNewsItemId(newsItemId);
  }

  public static void removeByNewsItemId(long newsItemId) {
    CppProxy.removeByNewsItemId(newsItemId);
  }

  public static void setDownloadedByNewsItemId(long newsItemId, boolean downloaded) {
    CppProxy.setDownloadedByNewsItemId(newsItemId, downloaded);
  }

  /**
   * Counts arrive as int from native code, so a value beyond the int range could not be expressed
   * through this signature.
   */
  public static int countByCatalogIdAndChapterId(long catalogId, long chapterId) {
    return CppProxy.countByCatalogIdAndChapterId(catalogId, chapterId);
  }

  public static int countByCatalogId(long catalogId) {
    return CppProxy.countByCatalogId(catalogId);
  }

  public static int countByNewsItemId(long newsItemId) {
    return CppProxy.countByNewsItemId(newsItemId);
  }

  /**
   * Instances are only created through the private constructor, which takes the native handle they
   * will own.
   */
  private static final class CppProxy extends DownloadDataService {
    private final long nativeRef;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private CppProxy(long nativeRef) {
      // Refusing zero here keeps nativeDestroy from ever receiving a zero handle.
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    private native void nativeDestroy(long nativeRef);
    public void _djinni_private_destroy() {
      // The atomic flag makes a second destroy call, whether explicit or from finalize, a no-op.
      if (!this.destroyed.getAndSet(true))
        nativeDestroy(this.nativeRef);
    }
    /**
     * Release runs before super.finalize; because of the flag, finalizing an instance that was
     * already destroyed frees nothing twice.
     */
    protected void finalize() throws java.lang.Throwable {
      _djinni_private_destroy();
      super.finalize();
    }

    public static native void truncate();

    public static native long insert(Download download);

    public static native void update(long id, Download download);

    public static native Download findByCatalogId(long catalogId);

    public static native Download findByCatalogIdAndChapterId(long catalogId, long chapterId);

    public static native void removeByCatalogId(long catalogId);

    public static native void removeById(long id);

    public static native Download findById(long id);

    public static native void setDownloadedByCatalogId(long catalogId, boolean downloaded);

    public static native void setDownloadedByCatalogIdAndChapterId(long catalogId, long chapterId, boolean downloaded);

    public static native void setDownloadedById(long id, boolean downloaded);

    public static native boolean setDataValueById(long id, String key, String value);

    public static native void setSizeInBytesById(long id, long sizeInBytes);

    public static native Download findByNewsItemId(long newsItemId);

    public static native void removeByNewsItemId(long newsItemId);

    public static native void setDownloadedByNewsItemId(long newsItemId, boolean downloaded);

    public static native int countByCatalogIdAndChapterId(long catalogId, long chapterId);

    public static native int countByCatalogId(long catalogId);

    public static native int countByNewsItemId(long newsItemId);
  }
}
