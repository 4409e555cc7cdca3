/*
 * Offers static storage calls for licence records keyed mainly by catalog id, each forwarding its
 * arguments to a matching native method and returning its result unchanged. The Java layer keeps
 * no state. The nested proxy holds a native handle and frees it at most once, either through an
 * explicit destroy or from finalize.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.FindawayLicence;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FindawayLicenceDataService {
  public static void truncate() {
    CppProxy.truncate();
  }

  /**
   * add and insert both take a licence and return nothing, but they call separate native entry
   * points; any difference between them lies there.
   */
  public static void add(FindawayLicence findawayLicence) {
    CppProxy.add(findawayLicence);
  }

  public static void insert(FindawayLicence findawayLicence) {
    CppProxy.insert(findawayLicence);
  }

  public static void update(long id, FindawayLicence findawayLicence) {
    CppProxy.update(id, findawayLicence);
  }

  public static FindawayLicence findByCatalogId(long catalogId) {
    return CppProxy.findByCatalogId(catalogId);
  }

  public static void removeByCatalogId(long catalogId) {
    CppProxy.removeByCatalogId(catalogId);
  }

  /**
   * The boolean answer is produced by native code and not altered here.
   */
  public static boolean hasByCatalogId(long catalogId) {
    return CppProxy.hasByCatalogId(catalogId);
  }

  private static final class CppProxy extends FindawayLicenceDataService {
    private final long nativeRef;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private CppProxy(long nativeRef) {
      // Zero is refused so the release path cannot be handed an empty handle.
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    private native void nativeDestroy(long nativeRef);
    public void _djinni_private_destroy() {
      // The atomic swap guarantees a single native release per instance.
      if (!this.destroyed.getAndSet(true))
        nativeDestroy(this.nativeRef);
    }
    protected void finalize() throws java.lang.Throwable {
      _djinni_private_destroy();
      super.finalize();
    }

    public static native void truncate();

    public static native void add(FindawayLicence findawayLicence);

    public static native void insert(FindawayLicence findawayLicence);

    public static native void update(long id, FindawayLicence findawayLicence);

    public static native FindawayLicence findByCatalogId(long catalogId);

    public static native void removeByCatalogId(long catalogId);

    public static native boolean hasByCatalogId(long catalogId);
  }
}
