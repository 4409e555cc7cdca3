/*
 * Tests the core helpers directly, without the program's screens or a server: file paths, the
 * marketplace choice, allowed types, dates and event checks, access rules, e-book decryption, link
 * parsing and chapter lists. setUp wires SharedData and FileHelper to their Android
 * implementations and starts the core as a new device in the br region. Each test may restart it
 * with start, which sets the stored marketplace and initializes again. A logout in setUp clears
 * the customer before each test, and login builds a Customer from JSON with any extra fields
 * appended.
 */
package com.brisatia.helper

import com.brisatia.core.ApplicationCore
import com.brisatia.core.RecordJson
import com.brisatia.data.SharedData
import com.brisatia.data.SharedDataPlatformServiceImpl
import com.brisatia.domain.Customer
import com.brisatia.domain.DeviceData
import com.brisatia.domain.Download
import com.brisatia.domain.InitializationData
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.io.FileHelper
import com.brisatia.io.FileHelperPlatformServiceImpl
import com.brisatia.text.StringHelper
import com.brisatia.time.DateTime
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.Date
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The core helpers' rules that the jobs rest on: where files go, which marketplace the start
 * picks, what the marketplace allows, how dates and event checks behave, and what a customer may
 * play in full. The core is set up as Application.onCreate does, on the app's files directory.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HelperRulesTest {

    /**
     * The app's files directory; the core is started on it, and every expected path lies under it.
     */
    private lateinit var basePath: String

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        // Set before start, so that the core's initialize and the helpers read and write through
        // Android's storage and files.
        SharedData.shared().setPlatformService(SharedDataPlatformServiceImpl(context))
        FileHelper.shared().setPlatformService(FileHelperPlatformServiceImpl())
        System.setProperty("brisatia.api.url", "http://127.0.0.1:9/")
        basePath = context.filesDir.absolutePath
        // An empty stored marketplace with region br, so the start picks the marketplace by
        // region.
        start(storedMarketplace = "", region = "br")
        // Clears any customer that a previous test left in shared storage.
        CustomerHelper.onCustomerLogout()
    }

    /**
     * Stores the given marketplace, then initializes the core with a device whose region is the
     * given one; calling it again restarts the core, which reads both anew.
     */
    private fun start(storedMarketplace: String, region: String) {
        SharedDataHelper.setMarketplace(storedMarketplace)
        val device = DeviceData("device-1", "", "Android", "15", "", "", "19.1.1", "19.1.1", "Ubook",
            0f, 0f, 1f, "android", "pt", "", region, "google")
        ApplicationCore.shared().initialize(InitializationData("br.com.brisatia.ubookapp", "brisatia", basePath, 0, false), device)
    }

    /**
     * extra is spliced in after the e-mail inside the JSON object, so it must begin with a comma.
     */
    private fun login(extra: String = "") {
        val customer = RecordJson.fromJson(JSONObject("""{"customerId": 5, "token": "t-5", "email": "a@b.c" $extra}"""), Customer::class.java)
        CustomerHelper.onCustomerLogin(customer)
    }

    private fun product(json: String) = RecordJson.fromJson(JSONObject(json), Product::class.java)

    @Test
    fun filesLieUnderTheAppsFilesDirectoryWhereTheDownloadsPutThem() {
        // Product 7's e-book and PDF lie in its own directory under downloads/products, each file
        // named by the id.
        assertEquals("$basePath/downloads/products/7/7.epub", EnvironmentHelper.getEpubDownloadFilePath(7, false))
        assertEquals("$basePath/downloads/products/7/7.pdf", EnvironmentHelper.getPdfDownloadFilePath(7, false))
        // With true, the directory is under downloads/voice instead of downloads/products.
        assertEquals("$basePath/downloads/voice/7", EnvironmentHelper.getProductDownloadDir(7, true))

        // The download service saves a chapter as getAudioDir + the url's file name; the player
        // finds it again through the stored download.
        val url = StringHelper.decodeUri("http://127.0.0.1:9/media/7/chapter%201.mp3?sig=x")
        val saved = File(EnvironmentHelper.getAudioDir(7, false), FileHelper.getFilenameFromUrl(url)).path
        val download = Download(1, "catalog", 7, "audiobook", 70, 0, "audio-brisatia", hashMapOf("file-url" to url), 0, true, Date())
        // The stored download's file-url must lead back to the same path that the download service
        // used.
        assertEquals(saved, EnvironmentHelper.getAudioFilePath(7, download, false))
        assertEquals("$basePath/downloads/products/7/audio/chapter 1.mp3", saved)

        val news = Download(2, "news", 0, "", 0, 9, "audio", hashMapOf("file-url" to "http://h/n/9.mp3"), 0, true, Date())
        // News files are keyed by the news id, 9 (the sixth argument), not by the catalog id.
        assertEquals("$basePath/downloads/news/9/audio/9.mp3", EnvironmentHelper.getNewsAudioFilePath(9, news))

        assertEquals("$basePath/tmp/share-to-story", EnvironmentHelper.getTempFilePath("share-to-story"))
        // Temp directories lie under tmp in the files directory; removing unzip deletes it
        // together with the nested directory and the file in it.
        EnvironmentHelper.createTempDir("unzip/a")
        File("$basePath/tmp/unzip/a/f.txt").writeText("x")
        assertTrue(FileHelper.isFile("$basePath/tmp/unzip/a/f.txt"))
        EnvironmentHelper.removeTempDir("unzip")
        assertFalse(File("$basePath/tmp/unzip").exists())
    }

    @Test
    fun startPicksTheStoredMarketplaceElseTheRegionsVisibleOneElseTheFirst() {
        // A stored marketplace wins over the region.
        start(storedMarketplace = "mx", region = "br")
        assertEquals("mx", MarketplaceHelper.getMarketplaceId())

        // The region matches regardless of case.
        start(storedMarketplace = "", region = "MX")
        assertTrue(MarketplaceHelper.isMarketplace("mx"))

        // Ecuador is hidden outside Brisatia Plus, so its region falls back to the first store.
        start(storedMarketplace = "", region = "ec")
        assertEquals("br", MarketplaceHelper.getMarketplaceId())
        // An unknown region also falls back to br, the first store.
        start(storedMarketplace = "", region = "zz")
        assertEquals("br", MarketplaceHelper.getMarketplaceId())
        // The choice is what storeMarketplace keeps for the next start.
        SharedDataHelper.storeMarketplace()
        // The choice is kept under the marketplace key of SharedData.
        assertEquals("br", SharedData.shared().getString("marketplace", ""))
    }

    @Test
    fun allowedChecksFollowTheMarketplaceAndTheApp() {
        // In the default br marketplace, news and magazine e-books are allowed and an unknown type
        // is not.
        assertTrue(EnvironmentHelper.isProductTypeAllowed("news"))
        assertTrue(EnvironmentHelper.isProductTypeAllowed("ebook-magazine"))
        assertFalse(EnvironmentHelper.isProductTypeAllowed("something-else"))
        assertTrue(EnvironmentHelper.isFeaturedDataTypeAllowed("uplay"))
        assertTrue(ProductHelper.isAllowed(product("""{"catalogType": "ebook", "engine": "ebook-epub"}""")))

        // Mexico publishes no news, newsstand or uplay.
        start(storedMarketplace = "mx", region = "br")
        assertFalse(EnvironmentHelper.isProductTypeAllowed("news"))
        assertFalse(EnvironmentHelper.isProductTypeAllowed("ebook-newspaper"))
        // Banner links to outside pages stay allowed in Mexico.
        assertTrue(EnvironmentHelper.isBannerTypeAllowed("external-link"))
        assertFalse(EnvironmentHelper.isFeaturedDataTypeAllowed("uplay"))
        // A product whose catalog type the marketplace does not allow is itself not allowed.
        assertFalse(ProductHelper.isAllowed(product("""{"catalogType": "magazine"}""")))
        assertTrue(ProductHelper.isAllowed(product("""{"catalogType": "book", "engine": "audio-brisatia"}""")))

        // Catalog types map to content types: magazine e-books to newsstand, books to audiobook.
        assertEquals("newsstand", ProductHelper.getContentTypeFromCatalogType("ebook-magazine"))
        assertEquals("audiobook", ProductHelper.getContentTypeFromCatalogType("book"))
        // The media type follows the engine: a PDF engine reads, an audio engine listens.
        assertEquals("read", ProductHelper.getProductMediaType(product("""{"catalogType": "ebook", "engine": "ebook-pdf"}""")))
        assertEquals("listen", ProductHelper.getProductMediaType(product("""{"catalogType": "podcast", "engine": "audio-brisatia"}""")))
    }

    @Test
    fun datesAndEventChecksKeepTheirSpans() {
        // One day in milliseconds after the epoch; the expected text is midnight of that day, in
        // year-month-day hour:minute:second form.
        assertEquals("1970-01-02 00:00:00", DateTime.getStringFromDateTime(Date(86_400_000L)))
        val seconds = DateTime.getCurrentTimestampInSecondsAsString().toLong()
        // Allows one second for the clock to move between the two reads.
        assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) <= 1)

        // Recorded once a day: the second ask the same day finds it, another day does not.
        val day = Date(1_700_000_000_000L)
        // The first call finds nothing and records the day, so the same call again answers true.
        assertFalse(SharedDataHelper.getEventCheckExistsByDay("open", day, true, true))
        assertTrue(SharedDataHelper.getEventCheckExistsByDay("open", day, true, true))
        // A day later, nothing is recorded for that day.
        assertFalse(SharedDataHelper.getEventCheckExistsByDay("open", Date(day.time + 86_400_000L), true, false))
        // Removing all by-day checks leaves none for open.
        SharedDataHelper.eventCheckByDayRemoveAll()
        assertFalse(SharedDataHelper.hasEventCheckByDay("open"))

        // Within the span (seconds) the check exists; past it, it does not.
        assertFalse(SharedDataHelper.getEventCheckExists("remote-config", 43200, true, true, true))
        assertTrue(SharedDataHelper.getEventCheckExists("remote-config", 43200, true, true, false))
        // A negative span counts as already past, so the same check no longer exists.
        assertFalse(SharedDataHelper.getEventCheckExists("remote-config", -1, true, true, false))
        SharedDataHelper.eventCheckRemove("remote-config")
        assertFalse(SharedDataHelper.hasEventCheck("remote-config"))

        // An expiry 60 seconds ahead has not passed; one set to 0 seconds has.
        SharedDataHelper.setEventExpireSecondsByName("nps", 60)
        assertFalse(SharedDataHelper.getEventExpireHasExpiredByName("nps"))
        SharedDataHelper.setEventExpireSecondsByName("nps", 0)
        assertTrue(SharedDataHelper.getEventExpireHasExpiredByName("nps"))
    }

    @Test
    fun fullAccessNeedsAnActiveSubscriptionOrALicenceElseThePreviewPlays() {
        // A paid book and a free one, asked about with no chapter given.
        val paid = product("""{"catalogId": 7, "catalogType": "book"}""")
        val free = product("""{"catalogId": 8, "catalogType": "book", "freeContent": true}""")
        val freeChapter = RecordJson.fromJson(JSONObject("""{"chapterId": 70, "freeContent": true}"""), ProductChapter::class.java)

        // Logged out, a paid book plays only its preview; free content, whether the whole product
        // or the chosen chapter, plays in full.
        assertTrue(CustomerHelper.needUsePreview(paid, null))
        assertFalse(CustomerHelper.needUsePreview(free, null))
        assertFalse(CustomerHelper.needUsePreview(paid, freeChapter))

        // A customer with no subscription or licence fares no better than a guest: no download, an
        // unavailable credit type and subscription id 0.
        login()
        assertTrue(CustomerHelper.needUsePreview(paid, null))
        assertFalse(CustomerHelper.canDownload())
        assertEquals("unavailable", CustomerHelper.getCreditType())
        assertEquals(0L, CustomerHelper.getSubscriptionId())

        // Dates one day ahead of and one day behind now, formatted the way RecordJson reads them.
        val future = RecordJson.formatDate(Date(System.currentTimeMillis() + 86_400_000L))
        val past = RecordJson.formatDate(Date(System.currentTimeMillis() - 86_400_000L))
        // A canceled subscription still counts as active until its expiry, so full access and
        // downloads remain.
        login(""", "hasSubscription": true, "subscription": {"id": 3, "status": "canceled", "expireDate": "$future"}""")
        assertTrue(CustomerHelper.subscriptionActive())
        assertTrue(CustomerHelper.subscriptionCanceled())
        assertFalse(CustomerHelper.needUsePreview(paid, null))
        assertTrue(CustomerHelper.canDownload())
        assertEquals(3L, CustomerHelper.getSubscriptionId())

        // An active status with a past expiry counts as expired, so the preview is back.
        login(""", "hasSubscription": true, "subscription": {"id": 3, "status": "active", "expireDate": "$past"}""")
        assertTrue(CustomerHelper.subscriptionExpired())
        assertFalse(CustomerHelper.subscriptionActive())
        assertTrue(CustomerHelper.needUsePreview(paid, null))

        // A licence opens its own book only, and only until it expires.
        login(""", "hasLicenses": true, "licenses": [{"catalogId": 7, "type": "rent", "expireAt": "$future"}, {"catalogId": 9, "type": "rent", "expireAt": "$past"}]""")
        // Book 7's rent licence is still valid, so it plays in full; neither a buy licence for 7
        // nor book 9's expired licence counts.
        assertFalse(CustomerHelper.needUsePreview(paid, null))
        assertTrue(CustomerHelper.hasLicenseForCatalogIdAndLicenseType(7, "rent"))
        assertFalse(CustomerHelper.hasLicenseForCatalogIdAndLicenseType(7, "buy"))
        assertFalse(CustomerHelper.hasLicenseForCatalogIdAndLicenseType(9, "rent"))

        // After logout the customer is gone and the paid book is back to its preview.
        CustomerHelper.onCustomerLogout()
        assertFalse(CustomerHelper.isLogged())
        assertTrue(CustomerHelper.needUsePreview(paid, null))
    }

    @Test
    fun protectedEbookDataDecryptsOnlyWithItsKey() {
        // A fixed 16-byte key and IV, so the cipher is AES-128 in CBC mode.
        val key = ByteArray(16) { it.toByte() }
        val iv = ByteArray(16) { (it + 1).toByte() }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        // The protected form under test is the IV followed by the ciphertext.
        val data = iv + cipher.doFinal("<html>page</html>".toByteArray())
        // The key is passed as lowercase hex, two characters per byte.
        val hexKey = key.joinToString("") { "%02x".format(it) }

        assertArrayEquals("<html>page</html>".toByteArray(), SecurityHelper.decryptEpubData(data, true, hexKey))
        // With a different key, decryption fails and the helper answers with an empty array
        // instead of throwing.
        assertEquals(0, SecurityHelper.decryptEpubData(data, true, "ff".repeat(16)).size)
        // With the second argument false, the data comes back unchanged whatever the key.
        assertArrayEquals(data, SecurityHelper.decryptEpubData(data, false, ""))
    }

    @Test
    fun linksAndChapterListsAreReadAsTheScreensUseThem() {
        // UTM values come from the link's query, percent-decoded, and a missing parameter reads as
        // empty.
        val utm = ReferenceHelper.getReferenceUtmByUrl("brisatia-app://product/7?utm_source=mail&utm_campaign=a%20b")
        assertEquals("mail", utm.utmSource)
        assertEquals("a b", utm.utmCampaign)
        assertEquals("", utm.utmMedium)
        // A link with no action gives an empty refAction.
        assertEquals("", ReferenceHelper.getReferenceActionByUrl("https://x/y").refAction)

        // Three chapters with ids 10, 20 and 30, in that order.
        val chapters = arrayListOf(10L, 20L, 30L).map {
            RecordJson.fromJson(JSONObject("""{"chapterId": $it, "title": "c$it"}"""), ProductChapter::class.java)
        }.let { ArrayList(it) }
        val product = product("""{"catalogId": 7}""")
        // Lookups go by chapter id: id 20 is at index 1.
        assertEquals(1, ProductChapterHelper.getIndexByChapterIdAndList(20, chapters))
        assertEquals("c30", ProductChapterHelper.getTitleByChapterIdAndList(30, chapters))
        // From index 1 the next to play is 2; from the last index, 2, there is no next, so -1, and
        // from 0 there is no previous.
        assertEquals(2, ProductChapterHelper.getNextIndexToPlay(1, product, chapters))
        assertEquals(-1, ProductChapterHelper.getNextIndexToPlay(2, product, chapters))
        assertEquals(-1, ProductChapterHelper.getPreviousIndexToPlay(0, product, chapters))

        // A chosen chapter order and season are kept per product.
        assertEquals("sequence-asc", SharedDataHelper.getProductChapterOrder(product))
        // Stored by catalog id and read back through the product that has that id.
        SharedDataHelper.setProductChapterOrder(7, "sequence-desc")
        assertEquals("sequence-desc", SharedDataHelper.getProductChapterOrder(product))
    }
}
