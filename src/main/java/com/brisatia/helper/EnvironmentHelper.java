package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApplicationCore;
import com.brisatia.domain.Download;
import com.brisatia.domain.InitializationData;
import com.brisatia.domain.Marketplace;
import com.brisatia.io.FileHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Helper that provides access to environment paths and app checks
 */
public abstract class EnvironmentHelper {
    /**
     * creates a temp dir
     */
    public static void createTempDir(String path) {
        FileHelper.createDir(tempPath(path));
    }
    public static void exit() {
        System.exit(0);
    }
    /**
     * Keyed by chapter id, while the epub and pdf paths are keyed by product id.
     */
    public static String getArvoreDownloadFilePath(long chapterId, boolean isMarketplaceVoice) {
        return FileHelper.join(FileHelper.join(productsDir(isMarketplaceVoice), "arvore"), chapterId + ".zip");
    }
    /**
     * The path depends on isMarketplaceVoice as well as the id, so the same flag value must be
     * passed when writing and when reading a file.
     */
    public static String getAudioDir(long productId, boolean isMarketplaceVoice) {
        return FileHelper.join(getProductDownloadDir(productId, isMarketplaceVoice), "audio");
    }
    /**
     * Unlike getAudioDir, this also needs the Download for the chapter.
     */
    public static String getAudioFilePath(long chapterId, Download download, boolean isMarketplaceVoice) {
        // The audio is saved under the name its url ends with (see the download service); the url is
        // kept in the download's data as "file-url".
        long catalogId = download.getCatalogId() > 0 ? download.getCatalogId() : chapterId;
        return FileHelper.join(getAudioDir(catalogId, isMarketplaceVoice), FileHelper.getFilenameFromUrl(fileUrl(download)));
    }
    public static String getDownloadDir() {
        return FileHelper.join(basePath(), "downloads");
    }
    public static String getEpubDownloadFilePath(long productId, boolean isMarketplaceVoice) {
        return FileHelper.join(getProductDownloadDir(productId, isMarketplaceVoice), productId + ".epub");
    }
    /**
     * Takes newsId, while the other news path methods name it newsItemId; all are long.
     */
    public static String getNewsAudioDir(long newsId) {
        return FileHelper.join(getNewsItemDownloadDir(newsId), "audio");
    }
    public static String getNewsAudioFilePath(long newsItemId, Download download) {
        return FileHelper.join(getNewsAudioDir(newsItemId), FileHelper.getFilenameFromUrl(fileUrl(download)));
    }
    public static String getNewsDownloadDir() {
        return FileHelper.join(getDownloadDir(), "news");
    }
    public static String getNewsItemDownloadDir(long newsItemId) {
        return FileHelper.join(getNewsDownloadDir(), String.valueOf(newsItemId));
    }
    public static String getPdfDownloadFilePath(long productId, boolean isMarketplaceVoice) {
        return FileHelper.join(getProductDownloadDir(productId, isMarketplaceVoice), productId + ".pdf");
    }
    public static String getProductDownloadDir(long productId, boolean isMarketplaceVoice) {
        return FileHelper.join(productsDir(isMarketplaceVoice), String.valueOf(productId));
    }
    /**
     * gets a temp dir
     */
    public static String getTempDir() {
        return FileHelper.join(basePath(), "tmp");
    }
    /**
     * Only a file name is passed; the directory is the temp dir.
     */
    public static String getTempFilePath(String fileName) {
        return FileHelper.join(getTempDir(), fileName);
    }
    public static String getUnzippedEpubDirectoryPath(long productId, boolean isMarketplaceVoice) {
        return FileHelper.join(getProductDownloadDir(productId, isMarketplaceVoice), "epub");
    }
    /**
     * returns true, if is adyl books
     */
    public static boolean isAdylBooks() {
        return isApp("adylBooks");
    }

    /**
     * The brand checks take no argument, so their result cannot vary with caller input.
     */
    public static boolean isAudimo() {
        return isApp("audimo");
    }
    public static boolean isAudimoReader() {
        return isApp("audimoReader");
    }
    /**
     * returns true, if banner type is allowed
     */
    public static boolean isBannerTypeAllowed(String type) {
        // A banner of a content type shows only where the marketplace offers that content.
        return !Boolean.FALSE.equals(contentAllowed(type));
    }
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
    public static boolean isFeaturedDataAppTemplateAllowed(String name) {
        return name.isEmpty() || isApp(name);
    }
    /**
     * returns true if the tags is allowed in featured data
     */
    public static boolean isFeaturedDataTagsAllowed(ArrayList<String> tags) {
        // Untagged featured data is for every app; tagged data only for the apps it names.
        if (tags.isEmpty()) return true;
        for (String tag : tags) {
            if (isApp(tag)) return true;
        }
        return false;
    }
    /**
     * returns true if the type is allowed in featured data
     */
    public static boolean isFeaturedDataTypeAllowed(String type) {
        Marketplace marketplace = ApplicationCore.shared().getMarketplace();
        if (marketplace == null) return false;
        switch (type) {
            case "home": return marketplace.getHasFeaturedHome();
            case "general": return marketplace.getHasFeaturedGeneral();
            case "audiobook": return marketplace.getHasFeaturedAudiobook();
            case "ebook": return marketplace.getHasFeaturedEbook();
            case "podcast": return marketplace.getHasFeaturedPodcast();
            case "abridgment": return marketplace.getHasFeaturedAbridgment();
            case "uplay": return marketplace.getHasFeaturedUplay();
            case "newsstand": return marketplace.getHasFeaturedNewsstand();
            default: return false;
        }
    }
    /**
     * returns true, if is a kids app
     */
    public static boolean isKidsApp() {
        return isBrisatiaKids() || isPequenosLeitores();
    }
    public static boolean isLeitura360() {
        return isApp("leitura360");
    }

    public static boolean isLivrosNarrados() {

        return isApp("livrosNarrados");

    }
    public static boolean isMaisLeitura() {
        return isApp("maisLeitura");
    }

    /**
     * returns true, if is miniBooks
     */
    public static boolean isMiniBooks() {
        return isApp("miniBooks");
    }

    public static boolean isMusicApp() {

        return isBrisatiaMusic();

    }
    public static boolean isNewsApp() {
        return isBrisatiaNews() || isBrisatiaJornais() || isOJornalista();
    }
    /**
     * returns true, if is nextel
     */
    public static boolean isNextel() {
        return isApp("nextel");
    }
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
    public static boolean isProductEngineAllowed(String productEngine) {
        Marketplace marketplace = ApplicationCore.shared().getMarketplace();
        if (marketplace == null || productEngine.isEmpty()) return false;
        if (productEngine.startsWith("ebook-")) {
            return marketplace.getHasEbookContent() || marketplace.getHasNewsstandContent() || marketplace.getHasAbridgmentContent();
        }
        if (productEngine.startsWith("audio-")) {
            return marketplace.getHasAudiobookContent() || marketplace.getHasPodcastContent();
        }
        return true;
    }
    /**
     * returns true, if product type is allowed
     */
    public static boolean isProductTypeAllowed(String productType) {
        return Boolean.TRUE.equals(contentAllowed(productType));
    }
    public static boolean isRefuturiza() {
        return isApp("refuturiza");
    }

    /**
     * returns true, if is test version
     */
    public static boolean isTest() {
        InitializationData initializationData = ApplicationCore.shared().getInitializationData();
        return initializationData != null && initializationData.getTest();
    }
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
    public static void removeTempDir(String path) {
        removeTree(new File(tempPath(path)));
    }
    /**
     * The app of the family is the one the start named in InitializationData (the build flavor).
     * Before the core is initialized no app matches.
     */
    private static boolean isApp(String app) {
        InitializationData initializationData = ApplicationCore.shared().getInitializationData();
        return initializationData != null && app.equals(initializationData.getApp());
    }

    /**
     * Every path lies under the app's files directory, the base path the start named.
     */
    private static String basePath() {
        InitializationData initializationData = ApplicationCore.shared().getInitializationData();
        return initializationData == null ? "" : initializationData.getBasePath();
    }

    private static String productsDir(boolean isMarketplaceVoice) {
        return FileHelper.join(getDownloadDir(), isMarketplaceVoice ? "voice" : "products");
    }

    private static String fileUrl(Download download) {
        String url = download.getData().get("file-url");
        return url == null ? "" : url;
    }

    /**
     * A relative temp path lies under the temp dir.
     */
    private static String tempPath(String path) {
        return path.startsWith("/") ? path : FileHelper.join(getTempDir(), path);
    }

    private static void removeTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) removeTree(child);
        }
        FileHelper.removeFile(file.getAbsolutePath());
    }

    /**
     * Whether the marketplace offers a content or catalog type; null for a name that is no
     * content type.
     */
    private static Boolean contentAllowed(String type) {
        Marketplace marketplace = ApplicationCore.shared().getMarketplace();
        boolean known = true;
        boolean allowed = false;
        if (marketplace != null) {
            switch (type) {
                case "audiobook": allowed = marketplace.getHasAudiobookContent(); break;
                case "book": allowed = marketplace.getHasBookContent(); break;
                case "ebook": allowed = marketplace.getHasEbookContent(); break;
                case "podcast": allowed = marketplace.getHasPodcastContent(); break;
                case "abridgment":
                case "ebook-abridgment": allowed = marketplace.getHasAbridgmentContent(); break;
                case "uplay": allowed = marketplace.getHasUplayContent(); break;
                case "news": allowed = marketplace.getHasNewsContent(); break;
                case "newsstand":
                case "magazine":
                case "newspaper":
                case "ebook-magazine":
                case "ebook-newspaper": allowed = marketplace.getHasNewsstandContent(); break;
                case "radio": allowed = marketplace.getHasRadioContent(); break;
                default: known = false;
            }
        }
        return known || marketplace == null ? allowed : null;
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
