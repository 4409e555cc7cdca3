/*
 * Static entry point for product catalogue queries. Every public method forwards its arguments, in
 * the same order and unchanged, to the static native method of the same name on the nested
 * CppProxy and returns the result object that native code builds. No argument is checked,
 * defaulted or cached in Java, so null strings, zero ids and any offset or limit values go
 * straight to native code. CppProxy additionally wraps a native handle; its release is guarded by
 * an atomic flag so it runs at most once, whether called directly or from finalize.
 */
package com.brisatia.systemservices;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProductSystemService {
    /**
     * categoryId and genreId are passed together with offset and limit; Java applies no paging
     * bounds.
     */
    public static ProductSystemServiceGetListByCategoryData getListByCategory(long categoryId, long genreId, int offset, int limit) {
        return CppProxy.getListByCategory(categoryId, genreId, offset, limit);
    }

    /**
     * getFullData is passed straight through; the result type can hold both a Product and a list
     * of chapters.
     */
    public static ProductSystemServiceGetData get(long productId, boolean getFullData, String auTokenIntern) {
        return CppProxy.get(productId, getFullData, auTokenIntern);
    }

    public static ProductSystemServiceGetChaptersData getChapters(long productId, String auTokenIntern) {
        return CppProxy.getChapters(productId, auTokenIntern);
    }

    public static ProductSystemServiceGetRecommendationData getRecommendation(long productId) {
        return CppProxy.getRecommendation(productId);
    }

    public static ProductSystemServiceGetListByListKeyData getListByListKey(String listKey, String auTokenIntern) {
        return CppProxy.getListByListKey(listKey, auTokenIntern);
    }

    /**
     * The parameter is named menuId, although the method is keyed by carrousel id; it is forwarded
     * as given.
     */
    public static ProductSystemServiceGetListByCarrouselIdData getListByCarrouselId(long menuId, int offset, int limit) {
        return CppProxy.getListByCarrouselId(menuId, offset, limit);
    }

    public static ProductSystemServiceGetListBySerieIdData getListBySerieId(long serieId, int offset, int limit) {
        return CppProxy.getListBySerieId(serieId, offset, limit);
    }

    /**
     * The string goes to native code under the name viewName, and the result carries a title and a
     * seeMoreStyle along with the products.
     */
    public static ProductSystemServiceGetListByCarrouselNameData getListByCarrouselName(String viewName, int offset, int limit) {
        return CppProxy.getListByCarrouselName(viewName, offset, limit);
    }

    /**
     * filterCriteria is a raw string passed as is; this class neither parses nor validates it.
     */
    public static ProductSystemServiceGetListByFilterCriteriaData getListByFilterCriteria(String filterCriteria, long categoryId, long genreId, int offset, int limit) {
        return CppProxy.getListByFilterCriteria(filterCriteria, categoryId, genreId, offset, limit);
    }

    public static ProductSystemServiceGetPodcastInfoByCatalogIdData getPodcastInfoByCatalogId(long id) {
        return CppProxy.getPodcastInfoByCatalogId(id);
    }

    /**
     * Unlike the other paged calls, the token comes first here, followed by offset and limit.
     */
    public static ProductSystemServiceGetLicencesData getLicences(String auTokenIntern, int offset, int limit) {
        return CppProxy.getLicences(auTokenIntern, offset, limit);
    }

    /**
     * Native-handle holder with a private constructor, so only code in this class or native code
     * through JNI can create one.
     */
    private static final class CppProxy extends ProductSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected so that nativeDestroy only ever receives a real, non-zero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet atomically returns the old flag, so the first call frees the handle and
            // every later call, concurrent or from finalize, does nothing.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the native handle if it has not already been released, then runs the
            // superclass finalizer.
            _djinni_private_destroy();
            super.finalize();
        }

        public static native ProductSystemServiceGetListByCategoryData getListByCategory(long categoryId, long genreId, int offset, int limit);

        public static native ProductSystemServiceGetData get(long productId, boolean getFullData, String auTokenIntern);

        public static native ProductSystemServiceGetChaptersData getChapters(long productId, String auTokenIntern);

        public static native ProductSystemServiceGetRecommendationData getRecommendation(long productId);

        public static native ProductSystemServiceGetListByListKeyData getListByListKey(String listKey, String auTokenIntern);

        public static native ProductSystemServiceGetListByCarrouselIdData getListByCarrouselId(long menuId, int offset, int limit);

        public static native ProductSystemServiceGetListBySerieIdData getListBySerieId(long serieId, int offset, int limit);

        public static native ProductSystemServiceGetListByCarrouselNameData getListByCarrouselName(String viewName, int offset, int limit);

        public static native ProductSystemServiceGetListByFilterCriteriaData getListByFilterCriteria(String filterCriteria, long categoryId, long genreId, int offset, int limit);

        public static native ProductSystemServiceGetPodcastInfoByCatalogIdData getPodcastInfoByCatalogId(long id);

        public static native ProductSystemServiceGetLicencesData getLicences(String auTokenIntern, int offset, int limit);

        private native void nativeDestroy(long nativeRef);
    }
}
