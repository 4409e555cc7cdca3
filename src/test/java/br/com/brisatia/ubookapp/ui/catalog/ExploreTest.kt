/*
 * Two flows through the launched program, read from the view tree rather than Compose. The first
 * covers the explore tab and its account button, then the category screens opened by a category
 * deep link on a second MainActivity. The second covers a home carousel's see-more list. fragments
 * walks the fragment tree depth-first, so DiscoveryFragment and ProductListFragment are found
 * wherever they are nested, and productList turns the latest product list into one searchable
 * string.
 */
package br.com.brisatia.ubookapp.ui.catalog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.account.profile.views.activity.AccountProfileActivity
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.fragment.DiscoveryFragment
import br.com.brisatia.ubookapp.ui.fragment.ProductListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/**
 * Explore and the categories, for a returning customer (the demo account): the explore tab's
 * shelves; the categories (opened by the app's category link, the way into them the code has),
 * a category's subcategories and a subcategory's products; a home carousel's "see more" list.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ExploreTest : ReturningCustomerTest() {

    @Test
    fun exploreShowsItsShelvesAndACategoryLeadsToItsSubcategoriesProducts() {
        val activity = ProgramStart.launch(server)
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }

        // The explore tab of the bottom bar: its page's shelves, beside those of the home tab.
        Screen.tap(activity, "Explorar")
        // Two labels with this text are expected: one from the home tab's shelves and one from
        // explore's, since both pages stay in the view tree.
        Screen.waitUntil(activity) { ProgramStart.texts(activity).count { it == "Livros digitais" } == 2 }
        // Its account button opens the account at the first tap.
        fragments((activity as FragmentActivity).supportFragmentManager).first { it is DiscoveryFragment }
            .requireView().findViewById<View>(R.id.btAccount).performClick()
        // Idles after performClick so the activity it started is recorded before Screen.next reads
        // it.
        Screen.idle()
        // The activity the single click started must be the account profile.
        assertEquals(AccountProfileActivity::class.java, Screen.next(activity, covers = true)?.javaClass)

        // The categories, then one category's subcategories, then a subcategory's products.
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(activity, MainActivity::class.java).setData(Uri.parse("brisatia-app://category"))).setup().get()
        // The deep link opens the category list on a new MainActivity built by Robolectric; every
        // later wait and tap in this test uses it, not the first activity.
        Screen.waitUntil(main) { Screen.shows(main, "Negócios") }
        Screen.tap(main, "Negócios")
        Screen.waitUntil(main) { Screen.shows(main, "Liderança") }
        assertTrue(Screen.shows(main, "Produtividade"))
        Screen.tap(main, "Liderança")
        Screen.waitUntil(main) { "Resumo: Liderar sem Gritar" in productList(main) }
        // A product of another subcategory must be absent, so the list holds only the tapped
        // subcategory's products.
        assertFalse("Resumo: O Poder do Foco" in productList(main))
    }

    @Test
    fun aCarouselsSeeMoreListsTheCarouselsProducts() {
        val activity = ProgramStart.launch(server)
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }

        // The home page's audiobooks carousel: its "see more" lists all the marketplace's audiobooks.
        val row = Screen.findView(activity.window.decorView) { it.id == R.id.tvTitle && it.isShown && (it as TextView).text == "Audiolivros" }!!.parent as View
        // tvSeeMore is looked up inside the carousel row (the title's parent), so it is that
        // carousel's link and not another shelf's.
        row.findViewById<View>(R.id.tvSeeMore).performClick()
        // The wait ends once this product is in the list, so the list has loaded before it is read
        // below.
        Screen.waitUntil(activity) { "O Dragão que Tinha Medo do Escuro" in productList(activity) }
        val list = productList(activity)
        assertTrue("O Farol de Vidro" in list && "Astronomia de Quintal" in list)
        // Both must be absent, so the list is not the whole catalog.
        assertFalse("Contos do Farol" in list || "La Ciudad de los Relojes Quietos" in list)
    }


    /** The fragments [manager] holds, and theirs. */
    private fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The products the product list on show holds: each item's content description or texts. */
    private fun productList(activity: Activity): String {
        // Takes the last ProductListFragment in depth-first order; with none, or before its view
        // exists, the result is an empty string that holds no title.
        val list = fragments((activity as FragmentActivity).supportFragmentManager).lastOrNull { it is ProductListFragment }?.view ?: return ""
        val out = StringBuilder()
        fun collect(view: View) {
            // A view that is not VISIBLE is skipped together with its whole subtree.
            if (view.visibility != View.VISIBLE) return
            view.contentDescription?.let { out.append(it).append('\n') }
            // A TextView may add both its content description and its text; the containment checks
            // do not mind repeats.
            if (view is TextView) out.append(view.text).append('\n')
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(list)
        // Entries are joined by newlines, so the tests' "in" checks also match any substring of an
        // entry.
        return out.toString()
    }
}
