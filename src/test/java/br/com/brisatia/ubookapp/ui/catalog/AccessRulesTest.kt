/*
 * Calls CustomerSystemService's rule methods directly, with no screen. Each test installs a
 * customer on ApplicationCore's shared instance, built from JSON by RecordJson, then asks about
 * products and chapters also built from JSON. The customer is shared state, so each rule call
 * reads whichever customer was set last; tests that switch customers part-way check each one in
 * turn.
 */
package br.com.brisatia.ubookapp.ui.catalog

import br.com.brisatia.ubookapp.ProgramRunner
import com.brisatia.core.ApplicationCore
import com.brisatia.core.RecordJson
import com.brisatia.domain.Customer
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.systemservice.CustomerSystemService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * CustomerSystemService's access rules, which the product screens' play, read and download buttons
 * follow: what opens for a guest, a customer without a plan, a subscriber and a licence holder.
 */
@RunWith(ProgramRunner::class)
class AccessRulesTest {

    /**
     * paid and free differ only by freeContent, so a difference in their rules comes from that
     * flag.
     */
    private val paid = product("""{"catalogId": 1001, "catalogType": "audiobook"}""")
    private val free = product("""{"catalogId": 1002, "catalogType": "audiobook", "freeContent": true}""")
    /**
     * Both chapters share id and catalogId and differ only in freeContent.
     */
    private val freeChapter = chapter(true)
    private val paidChapter = chapter(false)

    @Test
    fun aGuestOpensNothing() {
        // An empty object has no token, and such a customer gets not-logged even for a free
        // product.
        customer("""{}""")
        assertEquals("not-logged", CustomerSystemService.canAccessProduct(free).reason)
        assertFalse(CustomerSystemService.canAccessProductChapter(paid, freeChapter).canAccess)
        assertEquals("not-logged", CustomerSystemService.canDownloadProduct(free).reason)
    }

    @Test
    fun aCustomerWithoutAPlanOpensFreeProductsAndChaptersOnly() {
        // Only a token: signed in, with no subscription, licence or membership.
        customer("""{"token": "t"}""")
        assertTrue(CustomerSystemService.canAccessProduct(free).canAccess)
        assertFalse(CustomerSystemService.showProductLocked(free))
        assertEquals("unauthorized", CustomerSystemService.canAccessProduct(paid).reason)
        // Download follows the same refusal as access for a paid product.
        assertFalse(CustomerSystemService.canDownloadProduct(paid).canDownload)
        assertTrue(CustomerSystemService.showProductLocked(paid))
        assertTrue(CustomerSystemService.showProductPremiumInfo(paid))
        assertFalse(CustomerSystemService.showProductPremiumInfo(free))
        assertTrue(CustomerSystemService.canAccessProductChapter(paid, freeChapter).canAccess)
        assertFalse(CustomerSystemService.canAccessProductChapter(paid, paidChapter).canAccess)
    }

    @Test
    fun aSubscriberOpensPaidProductsButNotThoseSoldForCreditsUntilThePlanExpires() {
        // A far-future expiry keeps the plan live throughout the test.
        customer("""{"token": "t", "hasSubscription": true, "subscription": {"id": 1, "expireDate": "2999-01-01T00:00:00Z"}}""")
        assertTrue(CustomerSystemService.canAccessProduct(paid).canAccess)
        assertTrue(CustomerSystemService.canDownloadProduct(paid).canDownload)
        assertFalse(CustomerSystemService.showProductPremiumInfo(paid))
        val credit = product("""{"catalogId": 1003, "businessModelCredit": true}""")
        // The credit-sold product is refused with the same reason as for a customer without a
        // plan, though the plan is live.
        assertEquals("unauthorized", CustomerSystemService.canAccessProduct(credit).reason)

        // A plan whose expiry date has passed (or that the server marks expired) opens only the free chapters.
        for (plan in listOf(""""expireDate": "2001-01-01T00:00:00Z"""", """"expired": true""")) {
            // Two cases in turn: an expiry in the past, and an explicit expired flag with no date.
            // Both must act as no plan for paid content, while free chapters stay open.
            customer("""{"token": "t", "hasSubscription": true, "subscription": {"id": 1, $plan}}""")
            assertEquals("unauthorized", CustomerSystemService.canAccessProduct(paid).reason)
            assertFalse(CustomerSystemService.canAccessProductChapter(paid, paidChapter).canAccess)
            assertTrue(CustomerSystemService.canAccessProductChapter(paid, freeChapter).canAccess)
            assertTrue(CustomerSystemService.showProductPremiumInfo(paid))
        }
    }

    @Test
    fun aLicenceOpensItsProductUntilItExpires() {
        customer("""{"token": "t", "licenses": [{"catalogId": 1001, "expireAt": "2999-01-01T00:00:00Z"}]}""")
        assertTrue(CustomerSystemService.canAccessProduct(paid).canAccess)
        // The same licence with a past expiry is refused, so the licence's date is checked, not
        // only its presence.
        customer("""{"token": "t", "licenses": [{"catalogId": 1001, "expireAt": "2001-01-01T00:00:00Z"}]}""")
        assertFalse(CustomerSystemService.canAccessProduct(paid).canAccess)
    }

    @Test
    fun aDigitalLicenceIsExchangedForABookOfItsLibraryThatIsNotYetTheCustomers() {
        val inLibrary = product("""{"catalogId": 1004, "libraries": [{"libraryId": 1}]}""")
        val elsewhere = product("""{"catalogId": 2003, "libraries": [{"libraryId": 2}]}""")
        // The bundle licence belongs to library 1, so only a product listed in library 1 can be
        // exchanged.
        customer("""{"token": "t", "bundleDigitalLicenses": [{"addonId": 9, "catalogLibraryId": 1, "product": {"catalogId": 1001}}]}""")
        assertTrue(CustomerSystemService.canExchangeProduct(inLibrary))
        assertFalse(CustomerSystemService.canExchangeProduct(elsewhere))
        // With no licence for 1004, the book is not yet the customer's.
        assertFalse(CustomerSystemService.matchWithLicenses(1004, arrayListOf()))
        customer("""{"token": "t", "licenses": [{"catalogId": 1004}],
            "bundleDigitalLicenses": [{"addonId": 9, "catalogLibraryId": 1, "product": {"catalogId": 1001}}]}""")
        // Once licensed, 1004 matches and can no longer be exchanged, so exchange needs a book not
        // already held.
        assertTrue(CustomerSystemService.matchWithLicenses(1004, arrayListOf()))
        assertFalse(CustomerSystemService.canExchangeProduct(inLibrary))
        // A licence without a token does not match, so matchWithLicenses needs a signed-in
        // customer.
        customer("""{"licenses": [{"catalogId": 1004}]}""")
        assertFalse(CustomerSystemService.matchWithLicenses(1004, arrayListOf()))
    }

    @Test
    fun podcastAccessTypes() {
        // mainSubscriptionPlanId 7 is what ties this podcast to the membership plan of the last
        // customer below.
        val podcast = product("""{"catalogId": 3001, "catalogType": "podcast", "isPodcast": true, "mainSubscriptionPlanId": 7}""")
        val inLibraries = product("""{"catalogId": 3002, "isPodcast": true, "mainSubscriptionPlanId": 7, "libraries": [{"libraryId": 1}]}""")
        customer("""{"token": "t"}""")
        assertEquals("free-access", CustomerSystemService.podcastChapterAccessType(podcast, freeChapter))
        assertEquals("member-access", CustomerSystemService.podcastChapterAccessType(podcast, paidChapter))
        // Being in a library adds subscriber access to member access, while the plain paid
        // audiobook gets subscriber access only.
        assertEquals("member-and-subscriber-access", CustomerSystemService.podcastChapterAccessType(inLibraries, paidChapter))
        assertEquals("subscriber-access", CustomerSystemService.podcastChapterAccessType(paid, paidChapter))
        // The token-only customer has no membership, so the podcast as a whole is no-access,
        // though its free chapter is open.
        assertEquals("no-access", CustomerSystemService.podcastProductAccessType(podcast))
        // An active membership whose planId equals the podcast's mainSubscriptionPlanId makes it
        // member-access.
        customer("""{"token": "t", "hasActiveMembership": true, "subscription": {"planId": 7}}""")
        assertEquals("member-access", CustomerSystemService.podcastProductAccessType(podcast))
    }

    private fun customer(json: String) {
        // Replaces the shared customer, so every rule call after it sees this one.
        ApplicationCore.shared().customer = RecordJson.fromJson(JSONObject(json), Customer::class.java)
    }

    private fun product(json: String) = RecordJson.fromJson(JSONObject(json), Product::class.java)

    /**
     * Each call builds a new chapter, with free spliced into the JSON as true or false.
     */
    private fun chapter(free: Boolean) =
        RecordJson.fromJson(JSONObject("""{"id": 1, "catalogId": 1001, "freeContent": $free}"""), ProductChapter::class.java)
}
