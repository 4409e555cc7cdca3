package br.com.brisatia.ubookapp.ui.catalog

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RatingBar
import androidx.activity.ComponentActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.sharestory.product.views.ShareStoryForProductActivity
import com.brisatia.core.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * A product's details from the main screen, for a returning customer without a plan (the demo
 * account): cover, title, authors, synopsis and chapters; the favourite and the rating kept on the
 * server; a paid product asks for a plan, a free one plays; the share sheet and the recommendations;
 * a podcast's episodes in the chosen order, its seasons and its synopsis' link; a series' volumes
 * and a volume's other editions.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ProductDetailsTest : ReturningCustomerTest() {

    @Test
    fun aPaidProductsDetailsKeepTheFavouriteAndRatingAndAskForAPlan() {
        val activity = ProgramStart.launch(server)
        assertEquals(MainActivity::class.java, activity.javaClass)
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }

        // Tapped on the main screen, the paid audiobook's details show its cover, title, synopsis
        // and rating; without a plan its play button offers the preview.
        product(activity, "O Farol de Vidro").performClick()
        Screen.idle()
        Screen.waitUntil(activity) { Screen.shows(activity, "Numa ilha onde o farol acende sozinho") }
        assertTrue(Screen.shows(activity, "O Farol de Vidro"))
        assertTrue(Screen.shows(activity, activity.getString(R.string.product_details_listen_preview).uppercase()))

        // The favourite: added, then removed, on the server, each told by a toast.
        val favourite = activity.getString(R.string.bt_add_to_my_product_list).uppercase()
        Screen.tap(activity, favourite)
        Screen.waitUntil(activity) { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.favorite_added) }
        assertEquals(listOf(1001L), favourites())
        Screen.tap(activity, favourite)
        Screen.waitUntil(activity) { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.favorite_deleted) }
        assertEquals(listOf<Long>(), favourites())

        // The rating: four stars sent from the rating dialog are the customer's ranking on the server.
        Screen.tap(activity, "%.1f".format(3.6f))
        val rating = ShadowDialog.getLatestDialog()
        rating.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        rating.findViewById<View>(R.id.btSendRight).performClick()
        Screen.waitUntil(activity) { ApiClient.get("/products/1001/ranking").data.optInt("customerRanking") == 4 }

        // The more info tab names the authors; the chapters tab lists the chapters, and a chapter
        // of the paid product opens the plans instead of the player.
        frames(activity)
        Screen.tap(activity, activity.getString(R.string.product_details_tab_more_info))
        frames(activity)
        scrollUntil(activity) { Screen.shows(activity, "Helena Marquetti") }
        assertTrue(Screen.shows(activity, "Rui Sampaio"))
        Screen.tap(activity, activity.getString(R.string.product_details_tab_chapters))
        scrollUntil(activity) { Screen.shows(activity, "Capítulo 2 - O relojoeiro") }
        Screen.tap(activity, "Capítulo 2 - O relojoeiro")
        val plans = ShadowDialog.getLatestDialog()
        assertTrue(plans.isShowing)
        assertNotNull(plans.findViewById<WebView>(R.id.webView))
        assertEquals(null, Screen.next(activity))
    }

    @Test
    fun aFreeProductsPlayButtonOpensThePlayer() {
        val activity = ProgramStart.launch(server)
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }

        // The free audiobook lies past the carousel's visible width: the carousel is swiped to it.
        val paid = product(activity, "O Farol de Vidro")
        val carousel = generateSequence(paid.parent) { it.parent }.first { it is RecyclerView } as RecyclerView
        for (i in 0 until carousel.adapter!!.itemCount) {
            if (find(activity, "Pequenos Hábitos, Grandes Manhãs") != null) break
            carousel.scrollToPosition(i)
            Screen.idle()
        }
        find(activity, "Pequenos Hábitos, Grandes Manhãs")!!.performClick()
        Screen.idle()

        val listen = activity.getString(R.string.product_details_listen).uppercase()
        Screen.waitUntil(activity) { ProgramStart.texts(activity).contains(listen) }
        Screen.tap(activity, listen)
        var player: Activity? = null
        Screen.waitUntil(activity) { player = Screen.next(activity); player != null }
        assertEquals(PlayerActivity::class.java, player!!.javaClass)
    }

    @Test
    fun aBannerOpensItsProductsDetails() {
        val activity = ProgramStart.launch(server)
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }
        // The home page's first banner, its image described by its product's title. Its listener
        // takes a tap within 600 ms of the clock's start for a double tap: the clock goes on first.
        fun banner(view: View): View? = if (view.id == R.id.image && view.isShown && !view.contentDescription.isNullOrEmpty()) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { banner(group.getChildAt(it)) } }
        val image = banner(activity.window.decorView)!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        image.performClick()
        val listen = activity.getString(R.string.product_details_listen).uppercase()
        Screen.waitUntil(activity) { Screen.shows(activity, listen) }
    }

    @Test
    fun theDetailsShareTheProductAndOpenARecommendation() {
        val activity = ProgramStart.launch(server)
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }
        product(activity, "O Farol de Vidro").performClick()
        Screen.idle()
        Screen.waitUntil(activity) { Screen.shows(activity, "Numa ilha onde o farol acende sozinho") }

        // The top bar's share button (its rightmost button) opens the share sheet for the product's page.
        var share: SemanticsNode? = null
        Screen.nodes(activity).forEach {
            if (it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.boundsInRoot.top < 100f
                && (share == null || it.boundsInRoot.right > share!!.boundsInRoot.right)) share = it
        }
        share!!.config[SemanticsActions.OnClick].action!!.invoke()
        Screen.idle()
        var sheet = (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("share") as DialogFragment
        fun tapOption(id: Int) {
            frames(activity)
            check(sheet.dialog!!.isShowing)
            tapIn(activity, activity.getString(id))
        }
        val link = "http://127.0.0.1:${server.port()}/products/1001/?utm_source=brisatia"
        // "Others" hands the link to the system's chooser; "copy" puts it on the clipboard.
        tapOption(R.string.share_item_others)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(link))
        tapOption(R.string.share_item_copy)
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.startsWith(link))
        // Instagram opens the story to share for the product, with its share button.
        share!!.config[SemanticsActions.OnClick].action!!.invoke()
        Screen.idle()
        sheet = (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("share") as DialogFragment
        tapOption(R.string.share_item_instagram)
        val story = Screen.next(activity)!!
        assertEquals(ShareStoryForProductActivity::class.java, story.javaClass)
        Screen.waitUntil(story) { Screen.shows(story, story.getString(R.string.button_share_story_for_product)) }

        // The recommendations tab shows the products of the same category first; a tapped cover
        // opens that product's details.
        frames(activity)
        Screen.tap(activity, activity.getString(R.string.product_details_tab_recommended))
        var cover: SemanticsNode? = null
        scrollUntil(activity) {
            Screen.nodes(activity).forEach { node ->
                if (node.config.getOrNull(SemanticsProperties.ContentDescription)?.any { it.startsWith("Contos do Farol") } == true) cover = node
            }
            cover != null
        }
        cover!!.config[SemanticsActions.OnClick].action!!.invoke()
        Screen.idle()
        Screen.waitUntil(activity) { Screen.shows(activity, "Sete contos de quem vive e trabalha junto ao mar") }
    }

    @Test
    fun aPodcastsDetailsListItsEpisodesInTheChosenOrder() {
        val activity = ProgramStart.launch(server)
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }
        Screen.openFromShelves(activity, "Conversas de Estante")

        // The podcast's title, synopsis and episodes, in the podcast's own order (the newest first).
        Screen.waitUntil(activity) { Screen.shows(activity, "Ep. 1 - Por que relemos") }
        assertTrue(Screen.shows(activity, "Conversas de Estante"))
        assertTrue(Screen.shows(activity, "Um bate-papo semanal sobre livros"))
        assertEquals(listOf("Ep. 3 - O ofício de narrar", "Ep. 2 - Livros que viajam", "Ep. 1 - Por que relemos"), episodes(activity))

        // The order selector's sheet: the oldest first turns the list round, and is kept for the podcast.
        Screen.tap(activity, activity.getString(R.string.product_details_chapter_order_most_recent))
        frames(activity)
        val sheet = dialog(activity, "ProductChapterOrderFragment")
        tapIn(activity, activity.getString(R.string.product_details_chapter_order_older))
        Screen.waitUntil(activity) { episodes(activity).first() == "Ep. 1 - Por que relemos" }
        assertEquals(listOf("Ep. 1 - Por que relemos", "Ep. 2 - Livros que viajam", "Ep. 3 - O ofício de narrar"), episodes(activity))
        assertTrue(Screen.shows(activity, activity.getString(R.string.product_details_chapter_order_older)))

        // A search lists the episodes whose titles match; its clear button lists them all again.
        Screen.typeCompose(activity, 0, "viajam")
        Screen.waitUntil(activity) { episodes(activity) == listOf("Ep. 2 - Livros que viajam") }
        val field = Screen.nodes(activity).first { it.config.contains(SemanticsActions.SetText) }
        val clear = field.parent!!.children.let { it[it.indexOfFirst { node -> node.id == field.id } + 1] }
        clear.config[SemanticsActions.OnClick].action!!.invoke()
        Screen.idle()
        assertEquals(listOf("Ep. 1 - Por que relemos", "Ep. 2 - Livros que viajam", "Ep. 3 - O ofício de narrar"), episodes(activity))
    }

    @Test
    fun aPodcastsSeasonsEachListTheirOwnEpisodes() {
        val activity = ProgramStart.launch(server)
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }
        Screen.openFromShelves(activity, "Vozes da Serra")

        // The synopsis shows its link's label, and the link keeps its address, quoted with '.
        val synopsis = "Histórias contadas por quem vive nas montanhas, em duas temporadas. Fotos das trilhas no site do programa."
        Screen.waitUntil(activity) { nodeIn(activity, synopsis) != null }
        val text = nodeIn(activity, synopsis)!!.config[SemanticsProperties.Text].single()
        assertEquals(listOf("https://vozes-da-serra.example/fotos"), text.getStringAnnotations("link_tag", 0, text.length).map { it.item })

        // All seasons at first: the list starts with the first season's episodes.
        val all = activity.getString(R.string.product_details_all_chapters_from_seasons)
        Screen.waitUntil(activity) { episodes(activity).take(2) == listOf("T1 Ep. 1 - A subida", "T1 Ep. 2 - O mirante") }

        // The season picker, opened from the selector's label: the second season lists its two
        // episodes only, then all seasons list the first season's again.
        fun pick(label: String, season: String) {
            Screen.tap(activity, label)
            frames(activity)
            // The picker draws its list in a Compose dialog of its own, the latest dialog shown.
            dialog(activity, "ProductSeasonsFragment")
            Screen.waitUntil(activity) { nodeIn(activity, season) != null }
            tapIn(activity, season)
            frames(activity)
        }
        pick(all, "Temporada 2")
        Screen.waitUntil(activity) { episodes(activity) == listOf("T2 Ep. 1 - A neblina", "T2 Ep. 2 - A descida") }
        assertTrue(Screen.shows(activity, "Temporada 2"))
        pick("Temporada 2", all)
        Screen.waitUntil(activity) { episodes(activity).first() == "T1 Ep. 1 - A subida" }
    }

    @Test
    fun aSeriesListsItsVolumesAndAVolumeItsOtherEditions() {
        val activity = ProgramStart.launch(server)
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }

        // A series opens its details (its engine says so), whose titles tab lists its two volumes.
        Screen.openFromShelves(activity, "Crônicas do Cais")
        Screen.waitUntil(activity) { Screen.shows(activity, "Crônicas do Cais: Maré Alta") }
        assertTrue(Screen.shows(activity, "A série de crônicas de um porto e de sua gente."))
        assertTrue(Screen.shows(activity, activity.getString(R.string.product_details_tab_titles)))
        assertTrue(Screen.shows(activity, "Crônicas do Cais: Maré Baixa"))

        // A volume's details offer its other editions: the series' list, with both volumes.
        (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        frames(activity)
        Screen.openFromShelves(activity, "Crônicas do Cais: Maré Baixa")
        val editions = activity.getString(R.string.accessibility_list_item_product_details_more_editions_button)
        Screen.waitUntil(activity) { Screen.shows(activity, editions) }
        assertTrue(!Screen.shows(activity, "O segundo volume: o porto nas noites de maré alta."))
        Screen.tap(activity, editions)
        Screen.waitUntil(activity) { Screen.shows(activity, "O segundo volume: o porto nas noites de maré alta.") }
    }

    /**
     * Lets the clock go on by a few frames and lays out what changed in the Compose views, as their
     * draw pass does on a device (the host here draws nothing).
     */
    private fun frames(activity: Activity) {
        fun layout(view: View) {
            if (view is RootForTest) view.requestLayout()
            if (view is ViewGroup) for (i in 0 until view.childCount) layout(view.getChildAt(i))
        }
        layout(activity.window.decorView)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Scrolls the details down, a screen at a time, until [done] holds. */
    private fun scrollUntil(activity: Activity, done: () -> Boolean) {
        repeat(10) {
            if (done()) return
            val list = Screen.nodes(activity).firstOrNull { it.config.contains(SemanticsActions.ScrollBy) }
            list!!.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 1500f)
            frames(activity)
        }
        assertTrue(ProgramStart.texts(activity).toString(), done())
    }


    /** The dialog fragment tagged [tag] that a fragment on screen shows. */
    private fun dialog(activity: Activity, tag: String): DialogFragment {
        fun find(manager: androidx.fragment.app.FragmentManager): DialogFragment? = manager.findFragmentByTag(tag) as? DialogFragment
            ?: manager.fragments.firstNotNullOfOrNull { find(it.childFragmentManager) }
        return find((activity as FragmentActivity).supportFragmentManager) ?: error("no $tag")
    }

    /** The titles of the episodes listed, in their order on screen. */
    private fun episodes(activity: Activity): List<String> {
        frames(activity)
        return ProgramStart.texts(activity).filter { it.matches(Regex("(T\\d )?Ep\\. \\d - .*")) }.distinct()
    }

    /** The Compose node showing [text], the newest dialog's first. */
    private fun nodeIn(activity: Activity, text: String): SemanticsNode? =
        Screen.nodes(activity).lastOrNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    /** Taps the Compose node showing [text], the newest dialog's first, or what holds it. */
    private fun tapIn(activity: Activity, text: String) {
        var node = nodeIn(activity, text) ?: error("no \"$text\"")
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent!!
        node.config[SemanticsActions.OnClick].action!!.invoke()
        Screen.idle()
    }

    /** The carousel item of the product titled [title] (its content description starts with it). */
    private fun product(activity: Activity, title: String): View = find(activity, title) ?: error("no product \"$title\" on screen")

    private fun find(activity: Activity, title: String): View? =
        Screen.findView(activity.window.decorView) { it.contentDescription?.startsWith("$title.") == true }

    /** The catalog ids of the customer's favourites (list -1) as the server holds them. */
    private fun favourites() = ApiClient.get("/library").data.getJSONArray("myProducts").let { list ->
        (0 until list.length()).map { list.getJSONObject(it) }.filter { it.getLong("listId") == -1L }.map { it.getLong("catalogId") }
    }
}
