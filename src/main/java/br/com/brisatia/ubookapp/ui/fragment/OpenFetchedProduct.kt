package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context

import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.ProductSystemServiceGetData

/**
 * Function that opens fetched product
 * @param context (Context) Context in which product should be opened
 * @param data (ProductSystemServiceGetData) Data fetched from ProductSystemService
 * @param chapter (ProductChapter?) Chapter to play
 */
fun MainFragment.openFetchedProduct(context: Context, data: ProductSystemServiceGetData, chapter: ProductChapter?){
    // The fetch has finished, so the progress dialog is hidden before the product screen opens.
    // Otherwise it would stay on top of that screen.
    UIUtil.hideProgressDialog()

    // Whether to play the preview is worked out from the fetched product and the chapter. The
    // chapter may be null here.
    val needUsePreview = CustomerHelper.needUsePreview(data.product, chapter)

    // These arguments match openProductWithChapter: the same "LatestProduct" origin and the same
    // "last-product" action and screen values for the main flow and the pricing page.
    AppUtil.openProduct(
        context,
        data.product,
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
