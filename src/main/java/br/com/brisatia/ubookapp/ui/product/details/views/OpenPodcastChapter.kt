/*
 * A suspend function that starts one podcast episode from the product details fragment. The access
 * query runs on whatever dispatcher the calling coroutine uses. All fragment and navigation work
 * then moves to Dispatchers.Main. The episode's position comes from the chapter list already
 * loaded into the fragment's view model.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import br.com.brisatia.ubookapp.utils.AppUtil

import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.systemservice.CustomerSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens one episode of a podcast. The access check runs on the caller's dispatcher (off the main
 * thread); an episode the customer cannot hear goes, as in CanAccessCheckTask, to the checkout of
 * the podcast's plan, and one they can hear starts playing at its place in the loaded episode list.
 */
internal suspend fun openPodcastChapter(product: Product, chapter: ProductChapter, fragment: ProductDetailsFragment) {
    val access = CustomerSystemService.canAccessProductChapter(product, chapter)
    withContext(Dispatchers.Main) {
        if (!access.canAccess) {
            // return@withContext only leaves the main-thread block, which also ends the function,
            // so a redirected episode never reaches openProduct.
            CheckoutRedirectTask(access, product, fragment).run()
            return@withContext
        }
        val chapters = ArrayList<ProductChapter>()
        // The loaded list is copied into a new ArrayList. If the view model has no chapter list
        // yet, the index below is looked up in an empty list.
        fragment.viewModel.chapterListData.value?.chapterList?.let { chapters.addAll(it) }
        val chapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(chapter.chapterId, chapters)
        // A fragment that has lost its context opens nothing.
        fragment.context?.let {
            // The final ReferenceScreen names the product by its title. For example, a podcast
            // titled "Daily" gives "Product (Daily)".
            AppUtil.openProduct(it, product, chapterIndex, chapter, -1, false,
                    null, -1, true, "Chapter", ReferenceAction("chapter", "chapter"), fragment.refScreen, null,
                    ReferenceAction("product-chapter", "pricing-page"), ReferenceScreen("product", "Product (${product.title})"), null)
        }
    }
}
