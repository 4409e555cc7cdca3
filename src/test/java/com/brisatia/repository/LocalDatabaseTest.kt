/*
 * Checks the rules of the local database through the repositories' static calls: each test inserts
 * or adds rows, changes them with the set and update calls, then reads them back through the find,
 * count and search calls and compares ids, fields and order. The tests expect a missing row to
 * come back as an object with id 0, not null, and the upload loop depends on this to end. Some
 * expected lists hold only if each test starts with empty tables.
 */
package com.brisatia.repository

import br.com.brisatia.ubookapp.ProgramRunner
import com.brisatia.core.RecordJson
import com.brisatia.domain.AiChatMessage
import com.brisatia.domain.Event
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.domain.MyProduct
import com.brisatia.domain.MyProductChapter
import com.brisatia.domain.MyProductSearchOptions
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.Purchase
import com.brisatia.enumerator.SearchParamDownloadedTypeEnum
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Date

/**
 * The rules of the local database that the repositories keep, on the SQLite file that the
 * application opens at start: ordering, the uploaded and removed flags, what truncate clears,
 * the find-by keys, and add (replace by key) against insert (a new row).
 */
@RunWith(ProgramRunner::class)
class LocalDatabaseTest {

    /**
     * Builds a domain object from name and value pairs by turning them into a JSONObject and
     * reading it with RecordJson, so a test sets only the fields it checks.
     */
    private inline fun <reified T> record(vararg fields: Pair<String, Any?>): T =
        RecordJson.fromJson(JSONObject(mapOf(*fields)), T::class.java)

    /**
     * The id is 0 so that insert gives the id; the date goes to both the bookmark time and the two
     * later dates, and the "page" entry is read back through data.
     */
    private fun bookmark(catalogId: Long, chapterId: Long, at: Long, notes: String = "") =
        LocalBookmark(0, chapterId, catalogId, "audiobook", 30, 0, Date(at), "token", notes, 0,
            false, false, "audio", hashMapOf("page" to "7"), Date(at), Date(at))

    private fun pause(catalogId: Long, time: Int, at: Long) =
        LocalPause(0, 1, catalogId, "audiobook", time, Date(at), "token", false, "audio", 0, "asc", hashMapOf(), Date(at))

    @Test
    fun bookmarksComeBackWhole_orderedByBookmarkTime_withoutRemovedOnes() {
        // The three bookmarks of catalog 10 are inserted out of time order, so the ordered reads
        // below cannot pass by insertion order alone.
        val late = BookmarkRepository.insert(bookmark(10, 1, 3_000, "late"))
        val early = BookmarkRepository.insert(bookmark(10, 2, 1_000, "early"))
        val middle = BookmarkRepository.insert(bookmark(10, 1, 2_000))
        BookmarkRepository.insert(bookmark(11, 1, 500))

        val stored = BookmarkRepository.findById(late)
        assertEquals(listOf(late, 10L, "late", "7", 3_000L), listOf(stored.id, stored.catalogId, stored.notes, stored.data["page"], stored.bookmarkedAt.time))
        // Newest first within catalog 10: late (3000), middle (2000), early (1000); the catalog 11
        // bookmark is left out.
        assertEquals(listOf(late, middle, early), BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(10).map { it.id })
        assertEquals(listOf(early, middle, late), BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAt(10, true).map { it.id })
        // Only chapter 1 of catalog 10, oldest first: middle (2000) before late (3000).
        assertEquals(listOf(middle, late), BookmarkRepository.findAllByCatalogIdAndChapterIdOrderByBookmarkedAt(10, 1, true).map { it.id })

        BookmarkRepository.setRemovedById(middle, true)
        // The removed flag hides middle from the list reads, but findById still returns the row.
        assertEquals(listOf(late, early), BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(10).map { it.id })
        assertTrue("a removed bookmark is still found by id", BookmarkRepository.findById(middle).removed)

        BookmarkRepository.setNotesById(early, "new notes")
        // Update keeps the id it is given and writes the fields of the new bookmark, so late's
        // time moves to 4000.
        BookmarkRepository.update(late, bookmark(10, 1, 4_000, "moved"))
        assertEquals("new notes", BookmarkRepository.findById(early).notes)
        assertEquals(4_000L, BookmarkRepository.findById(late).bookmarkedAt.time)
        // An unknown id gives an object with id 0.
        assertEquals(0L, BookmarkRepository.findById(9_999).id)
    }

    @Test
    fun theUploadLoopEnds_whenEachNotUploadedRowIsMarked() {
        val first = BookmarkRepository.insert(bookmark(10, 1, 1_000))
        val second = BookmarkRepository.insert(bookmark(10, 1, 2_000))
        val sent = mutableListOf<Long>()
        var next = BookmarkRepository.findFirstNotUploaded()
        // The loop ends only because each sent row is marked uploaded and an empty result has id
        // 0; without the mark it would get the same row forever.
        while (next.id > 0) {
            sent += next.id
            BookmarkRepository.setUploadedById(next.id, true)
            next = BookmarkRepository.findFirstNotUploaded()
        }
        // Both rows, in this order and with nothing else, which also shows that the bookmarks of
        // the first test are not in the table.
        assertEquals(listOf(first, second), sent)

        val pauseId = PauseRepository.add(pause(20, 5, 1_000))
        assertEquals(pauseId, PauseRepository.findFirstNotUploaded().id)
        PauseRepository.setUploadedById(pauseId, true)
        assertEquals(0L, PauseRepository.findFirstNotUploaded().id)

        val event = EventRepository.insert(Event(0, "consumption", hashMapOf(), false, Date()))
        EventRepository.insert(Event(0, "consumption", hashMapOf(), false, Date()))
        EventRepository.insert(Event(0, "elapsed", hashMapOf(), false, Date()))
        // The type filter leaves out the "elapsed" event, and the limit of 1 keeps the first
        // consumption event.
        assertEquals(listOf(event), EventRepository.findAllNotUploadedByTypeAndLimit("consumption", 1).map { it.id })
        EventRepository.removeById(event)
        // After the removal, one consumption and one elapsed event are left, so this read covers
        // every type.
        assertEquals(2, EventRepository.findAllNotUploaded().size)

        PurchaseRepository.insert(Purchase(0, "google", "order-1", hashMapOf(), false, Date(), Date()))
        val purchase = PurchaseRepository.findByOrderId("order-1")
        PurchaseRepository.setUploadedById(purchase.id, true)
        assertTrue(PurchaseRepository.findAllNotUploaded().isEmpty())
        // An unknown order id gives id 0, as with the other find calls.
        assertEquals(0L, PurchaseRepository.findByOrderId("order-2").id)
    }

    @Test
    fun addReplacesTheRowOfTheSameKey_insertAddsOne() {
        val first = PauseRepository.add(pause(20, 5, 1_000))
        PauseRepository.setUploadedById(first, true)
        // A second pause for catalog 20 gets the first row's id, so add replaces by catalog id
        // instead of adding a row.
        assertEquals(first, PauseRepository.add(pause(20, 9, 2_000)))
        val stored = PauseRepository.findByCatalogId(20)
        // The replacing row keeps the id but takes the new time (5 becomes 9) and the new uploaded
        // flag (false), so the upload mark is lost.
        assertEquals(listOf(first, 9, false), listOf(stored.id, stored.time, stored.uploaded))
        assertEquals("no pause reads as id 0", 0L, PauseRepository.findByCatalogId(21).id)

        val message = record<AiChatMessage>("uuid" to "m1", "threadUuid" to "t1", "sequence" to 1, "message" to "hi")
        val id = AiChatMessageRepository.add(message)
        // For chat messages, add replaces by uuid: the same id comes back and the text changes
        // from "hi" to "hello".
        assertEquals(id, AiChatMessageRepository.add(record<AiChatMessage>("uuid" to "m1", "threadUuid" to "t1", "sequence" to 1, "message" to "hello")))
        AiChatMessageRepository.insert(record<AiChatMessage>("uuid" to "m2", "threadUuid" to "t1", "sequence" to 3))
        assertEquals("hello", AiChatMessageRepository.findByUuid("m1").message)
        // Descending by sequence: m2 (3) before m1 (1).
        assertEquals(listOf("m2", "m1"), AiChatMessageRepository.findAllByThreadOrderBySequence("t1", false).map { it.uuid })
        // The highest sequence in thread t1 is 3; a thread with no messages gives 0.
        assertEquals(3, AiChatMessageRepository.getLatestSequenceByThreadUuid("t1"))
        assertEquals(0, AiChatMessageRepository.getLatestSequenceByThreadUuid("none"))
    }

    @Test
    fun savedProductsKeepTheirProductAndChapters_andSearchFiltersTheList() {
        fun product(catalogId: Long, title: String, type: String) =
            record<Product>("catalogId" to catalogId, "title" to title, "author" to "A $title", "catalogType" to type)
        fun saved(catalogId: Long, title: String, type: String, createdAt: Long) =
            MyProduct(0, product(catalogId, title, type), catalogId, -1, false, false, "library", false, Date(createdAt))
        MyProductRepository.add(saved(1, "Zebra", "audiobook", 1_000))
        MyProductRepository.add(saved(2, "apple", "ebook", 2_000))
        MyProductRepository.add(saved(3, "Mango", "audiobook", 3_000))
        // Adding catalog 3 a second time must leave one row, which the count below checks.
        MyProductRepository.add(saved(3, "Mango", "audiobook", 3_000))

        assertEquals("Zebra", MyProductRepository.findWithProductByCatalogIdAndListId(1, -1).product.title)
        // The without-product read does not fill the product, so its title is empty.
        assertEquals("", MyProductRepository.findWithoutProductByCatalogIdAndListId(1, -1).product.title)
        assertEquals("Zebra", ProductRepository.findByCatalogId(1).title)
        assertEquals(1, MyProductRepository.countByCatalogId(3))

        fun search(types: List<String>, field: String, order: SearchParamOrderAscendingTypeEnum,
                   downloaded: SearchParamDownloadedTypeEnum = SearchParamDownloadedTypeEnum.IGNORE, text: String = "") =
            MyProductRepository.search(MyProductSearchOptions(ArrayList(types), field, order, "", downloaded, text, -1, false))
                .map { it.product.title }
        assertEquals(listOf("Mango", "apple", "Zebra"), search(listOf(), "latest", SearchParamOrderAscendingTypeEnum.DESCENDING))
        // Title order ignores case: plain character order would put "Mango" and "Zebra" before
        // "apple".
        assertEquals(listOf("apple", "Mango", "Zebra"), search(listOf(), "title", SearchParamOrderAscendingTypeEnum.ASCENDING))
        // The type filter keeps the two audiobooks, and descending title gives Zebra before Mango.
        assertEquals(listOf("Zebra", "Mango"), search(listOf("audiobook"), "title", SearchParamOrderAscendingTypeEnum.DESCENDING))
        // The text "ang" matches only Mango's row.
        assertEquals(listOf("Mango"), search(listOf(), "title", SearchParamOrderAscendingTypeEnum.ASCENDING, text = "ang"))

        MyProductRepository.setDownloadedPartialByCatalogId(2, true)
        MyProductRepository.setRemovedByCatalogId(3, true)
        // A partial download counts as downloaded; Zebra is not downloaded and Mango is removed,
        // so only apple is left.
        assertEquals(listOf("apple"), search(listOf(), "title", SearchParamOrderAscendingTypeEnum.ASCENDING, SearchParamDownloadedTypeEnum.DOWNLOADED))
        assertFalse("a removed product is not on the list", MyProductRepository.hasByCatalogIdAndListId(3, -1))
        assertTrue(MyProductRepository.hasByCatalogIdAndListId(1, -1))

        // Chapters of catalog 1 are added with sequences 2, 1, 3, so order by sequence differs
        // from order by chapter id.
        for ((chapterId, sequence) in listOf(101L to 2, 102L to 1, 103L to 3)) {
            val chapter = record<ProductChapter>("chapterId" to chapterId, "catalogId" to 1, "sequence" to sequence, "title" to "c$sequence")
            MyProductChapterRepository.add(MyProductChapter(0, chapterId, 1, false, chapter, Date()))
        }
        MyProductChapterRepository.setDownloadedByChapterId(102, true)
        // Ascending sequence: 102 (1), 101 (2), 103 (3).
        assertEquals(listOf(102L, 101L, 103L), ProductChapterRepository.findAllByCatalogIdOrderBySequence(1, true).map { it.chapterId })
        // The second argument picks the chapters that are not downloaded (102 is left out), and
        // the third gives descending order: 103 (3), then 101 (2).
        assertEquals(listOf(103L, 101L), ProductChapterRepository.findAllByCatalogIdAndDownloadedOrderBySequence(1, false, false).map { it.chapterId })
        // Of the chapters not downloaded, the first by ascending sequence is 101, whose title is
        // c2.
        assertEquals("c2", MyProductChapterRepository.findFirstByCatalogIdAndDownloadedOrderBySequence(1, false, true).productChapter.title)
        assertEquals(1, MyProductChapterRepository.countByCatalogIdAndDownloaded(1, true))
        // This clears the downloaded flag of every chapter, so the count for catalog 1 drops from
        // 1 to 0.
        MyProductChapterRepository.setAllNotDownloaded()
        assertEquals(0, MyProductChapterRepository.countByCatalogIdAndDownloaded(1, true))
    }
}
