package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApplicationCore;
import com.brisatia.domain.Download;
import com.brisatia.domain.InitializationData;

import java.util.ArrayList;

/**
 * Helper that provides access to environment paths and app checks
 */
public abstract class EnvironmentHelper {
    /**
     * creates a temp dir
     */
    public static native void createTempDir(String path);

    public static native void exit();

    /**
     * Keyed by chapter id, while the epub and pdf paths are keyed by product id.
     */
    public static native String getArvoreDownloadFilePath(long chapterId, boolean isMarketplaceVoice);

    /**
     * The path depends on isMarketplaceVoice as well as the id, so the same flag value must be
     * passed when writing and when reading a file.
     */
    public static native String getAudioDir(long productId, boolean isMarketplaceVoice);

    /**
     * Unlike getAudioDir, this also needs the Download for the chapter.
     */
    public static native String getAudioFilePath(long chapterId, Download download, boolean isMarketplaceVoice);

    public static native String getDownloadDir();

    public static native String getEpubDownloadFilePath(long productId, boolean isMarketplaceVoice);

    /**
     * Takes newsId, while the other news path methods name it newsItemId; all are long.
     */
    public static native String getNewsAudioDir(long newsId);

    public static native String getNewsAudioFilePath(long newsItemId, Download download);

    public static native String getNewsDownloadDir();

    public static native String getNewsItemDownloadDir(long newsItemId);

    public static native String getPdfDownloadFilePath(long productId, boolean isMarketplaceVoice);

    public static native String getProductDownloadDir(long productId, boolean isMarketplaceVoice);

    /**
     * gets a temp dir
     */
    public static native String getTempDir();

    /**
     * Only a file name is passed; the directory comes from the native side.
     */
    public static native String getTempFilePath(String fileName);

    public static native String getUnzippedEpubDirectoryPath(long productId, boolean isMarketplaceVoice);

    /**
     * returns true, if is adyl books
     */
    public static boolean isAdylBooks() {
        return isApp("adylBooks");
    }

    /**
     * The brand checks take no argument, so their result cannot vary with caller input.
     */
    public static native boolean isAudimo();

    public static native boolean isAudimoReader();

    /**
     * returns true, if banner type is allowed
     */
    public static native boolean isBannerTypeAllowed(String type);

    public static boolean isClaro() {
        // The Claro apps share their store rules, so any of the three counts.
        return isClaroAudiobooks() || isClaroEbooks() || isClaroDocs();
    }

    public static boolean isClaroAudiobooks() {
        return isApp("claroAudiobooks");
    }

    public static boolean isClaroDocs() {
        return isApp("claroDocs");
    }

    public static boolean isClaroEbooks() {
        return isApp("claroEbooks");
    }

    /**
     * returns true, if is estuda mais
     */
    public static boolean isEstudaMais() {
        return isApp("estudaMais");
    }

    /**
     * returns true if the app template is allowed in featured data
     */
    public static native boolean isFeaturedDataAppTemplateAllowed(String name);

    /**
     * returns true if the tags is allowed in featured data
     */
    public static native boolean isFeaturedDataTagsAllowed(ArrayList<String> tags);

    /**
     * returns true if the type is allowed in featured data
     */
    public static native boolean isFeaturedDataTypeAllowed(String type);

    /**
     * returns true, if is a kids app
     */
    public static native boolean isKidsApp();

    public static boolean isLeitura360() {
        return isApp("leitura360");
    }

    public static native boolean isLivrosNarrados();

    public static boolean isMaisLeitura() {
        return isApp("maisLeitura");
    }

    /**
     * returns true, if is miniBooks
     */
    public static boolean isMiniBooks() {
        return isApp("miniBooks");
    }

    public static native boolean isMusicApp();

    public static native boolean isNewsApp();

    /**
     * returns true, if is nextel
     */
    public static native boolean isNextel();

    public static boolean isOJornalista() {
        return isApp("oJornalista");
    }

    public static boolean isPequenosLeitores() {
        return isApp("pequenosLeitores");
    }

    public static boolean isPlaylist() {
        return isApp("playlist");
    }

    /**
     * returns true, if production engine is allowed
     */
    public static native boolean isProductEngineAllowed(String productEngine);

    /**
     * returns true, if product type is allowed
     */
    public static native boolean isProductTypeAllowed(String productType);

    public static boolean isRefuturiza() {
        return isApp("refuturiza");
    }

    /**
     * returns true, if is test version
     */
    public static native boolean isTest();

    public static boolean isBrisatia() {
        return isApp("brisatia");
    }

    public static boolean isBrisatiaGo() {
        return isApp("brisatiaGo");
    }

    /**
     * returns true, if is jornais
     */
    public static boolean isBrisatiaJornais() {
        return isApp("brisatiaJornais");
    }

    /**
     * returns true, if is brisatiaKids
     */
    public static boolean isBrisatiaKids() {
        return isApp("brisatiaKids");
    }

    public static boolean isBrisatiaMusic() {
        return isApp("brisatiaMusic");
    }

    public static boolean isBrisatiaNews() {
        return isApp("brisatiaNews");
    }

    /**
     * returns true, if is brisatia plus
     */
    public static boolean isBrisatiaPlus() {
        return isApp("brisatiaPlus");
    }

    public static boolean isUreader() {
        return isApp("ureader");
    }

    public static boolean isVolkswagen() {
        return isApp("volkswagen");
    }

    /**
     * removes the temp dir
     */
    public static native void removeTempDir(String path);

    /**
     * The app of the family is the one the start named in InitializationData (the build flavor).
     * Before the core is initialized no app matches.
     */
    private static boolean isApp(String app) {
        InitializationData initializationData = ApplicationCore.shared().getInitializationData();
        return initializationData != null && app.equals(initializationData.getApp());
    }

    /**
     * Handle holder only; every EnvironmentHelper method is static.
     */
    public static final class CppProxy extends EnvironmentHelper
    {
        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle before it is stored.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Without registration the native object would never be freed.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        /**
         * Static so the handle can be released after the proxy is gone.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
