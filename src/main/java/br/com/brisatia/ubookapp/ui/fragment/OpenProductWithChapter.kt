package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context

import br.com.brisatia.ubookapp.utils.AppUtil

import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

/**
 * Function that opens product using given product chapter as parameter
 * @param context (Context) Context in which product should be opened
 * @param product (Product) Product to open
 * @param chapter (ProductChapter) Product's chapter to play
 * @param needUsePreview (Boolean) If player should play product's preview
 */
fun MainFragment.openProductWithChapter(context: Context, product: Product, chapter: ProductChapter, needUsePreview: Boolean){
    // The call passes the same tracking values as openFetchedProduct, so opening from here is
    // counted under the same "last-product" source. The -1 and null arguments are left unset on
    // purpose.
    AppUtil.openProduct(
        context,
        product,
        -1,
        chapter,
        -1,
        needUsePreview,
        null,
        -1,
        true,
        "LatestProduct",
        ReferenceAction("last-product","principal"),
        ReferenceScreen("last-product", "principal"),
        null,
        ReferenceAction("last-product","pricing-page"),
        ReferenceScreen("last-product", "principal"),
        null
    )
}
