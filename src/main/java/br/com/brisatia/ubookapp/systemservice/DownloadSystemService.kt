/*
 * Decides whether a product or news item may be downloaded and turns each refusal into a
 * user-facing outcome. add and addNewsItem ask CustomerSystemService for a verdict. On approval
 * they hand the item to DownloadBackgroundService and call onSuccess. Otherwise they map the
 * refusal reason to a localized message plus goToSubscription and showUpgrade flags. download and
 * downloadNewsItem wrap these calls and turn a flagged error with no message into the subscription
 * screen, and every other error into a dialog. No state is kept between calls.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import android.text.TextUtils

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceListener
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService

object DownloadSystemService {

    /**
     * The caller's listener only hears about success here, because errors are shown to the user by
     * the inner handler and are not forwarded.
     */
    fun download(context: Context,
                 product: Product?,
                 chapterId: Long,
                 accessSource: String?,
                 listId: Long,
                 refAction: ReferenceAction?,
                 refScreen: ReferenceScreen?,
                 refSearch: ReferenceSearch?,
                 refActionForSubscription: ReferenceAction?,
                 refScreenForSubscription: ReferenceScreen?,
                 listener: DownloadSystemServiceDownloadListener? = null) {
        // Only "listen" products are downloaded, and "read" products are opened instead. Any other
        // media type does nothing and calls no listener.
        val productMediaType = ProductHelper.getProductMediaType(product)
        if (productMediaType == "listen") {
            add(context, product, chapterId, listId, object : DownloadSystemServiceListener {
                override fun onSuccess() {
                    listener?.onSuccess()
                }

                override fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean) {
                    // A redirect needs the flag set and no message. add gives that pair only in
                    // its last unauthorized case, onError(null, true, false). A plan-change
                    // refusal sends (text, true, true), so it lands in the dialog branch.
                    if (goToSubscription && TextUtils.isEmpty(message)) {
                        AppUtil.goToSubscription(
                            context,
                            product,
                            null,
                            refActionForSubscription,
                            refScreenForSubscription
                        )
                    } else {
                        UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), message)
                    }
                }
            })
        } else if (productMediaType == "read") {
            // Reading skips add, so no download permission check is made on this path. The fixed
            // arguments and the reference values go straight to AppUtil.openProduct.
            AppUtil.openProduct(
                context,
                product,
                0,
                null,
                -1,
                false,
                null,
                listId,
                false,
                accessSource,
                refAction,
                refScreen,
                refSearch,
                refActionForSubscription,
                refScreenForSubscription,
                null
            )
        }
    }

    /**
     * Same flow as download but for a news item, with no media-type split and no product passed to
     * the subscription screen.
     */
    fun downloadNewsItem(context: Context,
                         newsItem: NewsItem?,
                         listId: Long,
                         refActionForSubscription: ReferenceAction?,
                         refScreenForSubscription: ReferenceScreen?,
                         listener: DownloadSystemServiceDownloadListener?) {

        addNewsItem(context, newsItem, listId, object : DownloadSystemServiceListener {
            override fun onSuccess() {
                listener?.onSuccess()
            }

            override fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean) {
                if (goToSubscription && TextUtils.isEmpty(message)) {
                    AppUtil.goToSubscription(
                        context,
                        null,
                        null,
                        refActionForSubscription,
                        refScreenForSubscription
                    )
                } else {
                    UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), message)
                }
                // Unlike download, the caller's listener is also told of every failure, after the
                // redirect or dialog has been started.
                listener?.onError()
            }
        })
    }

    /**
     * A null context or product returns at once without calling the listener. Reasons are checked
     * in order: not-logged, engine not allowed, unauthorized, then a generic cannot-download
     * message for anything else. goToSubscription is only ever true inside the unauthorized
     * branch.
     */
    @JvmStatic
    fun add(context: Context?, product: Product?, chapterId: Long, listId: Long, listener: DownloadSystemServiceListener?) {
        if (context != null
            && product != null) {
            val canDownloadData = CustomerSystemService.canDownloadProduct(product)
            if (canDownloadData.canDownload) {
                // The service call comes before onSuccess, so the listener fires only after the
                // request has been handed to DownloadBackgroundService.
                DownloadBackgroundService.actionAdd(context, product.catalogId, product.catalogType, chapterId, listId, product.engine)
                listener?.onSuccess()
            } else if (canDownloadData.reason == "not-logged") {
                listener?.onError(Kite.string.get(R.string.error_access_denied_not_logged), false, false)
            } else if (canDownloadData.reason == "product-engine-not-allowed") {
                listener?.onError(Kite.string.get(R.string.error_access_denied_engine_not_allowed), false, false)
            } else if (canDownloadData.reason == "unauthorized") {
                // Within unauthorized, the first matching case wins: licence-only app, then plan
                // change, then app subscription, then kids mode, and otherwise the subscription
                // redirect.
                if (EnvironmentUtil.isLicenceOnlyApp()) {
                    listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_license), false, false)
                } else if (ApplicationCore.shared().customer.hasPlanChange) {
                    val productMediaType = ProductHelper.getProductMediaType(product)
                    if (productMediaType == "listen") {
                        listener?.onError(Kite.string.get(R.string.error_user_cannot_access_product_listen), true, true)
                    } else if (productMediaType == "read") {
                        listener?.onError(Kite.string.get(R.string.error_user_cannot_access_product_read), true, true)
                    } else {
                        listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_library), false, false)
                    }
                } else if (CustomerHelper.hasAppSubscription()) {
                    // isBrisatia chooses between the library message and its white-label variant.
                    if (EnvironmentHelper.isBrisatia()) {
                        listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_library), false, false)
                    } else {
                        listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_library_white_label), false, false)
                    }
                } else if (ApplicationDataHelper.isKidsMode()) {
                    // Kids mode reuses the plan-change media-type messages but with both flags
                    // false, so the wrappers show them as plain dialogs.
                    val productMediaType = ProductHelper.getProductMediaType(product)
                    if (productMediaType == "listen") {
                        listener?.onError(Kite.string.get(R.string.error_user_cannot_access_product_listen), false, false)
                    } else if (productMediaType == "read") {
                        listener?.onError(Kite.string.get(R.string.error_user_cannot_access_product_read), false, false)
                    }
                } else {
                    // A null message with goToSubscription true is the pair the wrappers turn into
                    // opening the subscription screen.
                    listener?.onError(null, true, false)
                }
            } else {
                listener?.onError(Kite.string.get(R.string.error_customer_cannot_download), false, false)
            }
        }
    }

    /**
     * Mirrors add for news items, passing only the news item id and list id on approval. Null
     * inputs again mean no callback.
     */
    @JvmStatic
    fun addNewsItem(context: Context?, newsItem: NewsItem?, listId: Long, listener: DownloadSystemServiceListener?) {
        if (context != null
                && newsItem != null) {
            val canDownloadData = CustomerSystemService.canDownloadNewsItem(newsItem)
            if (canDownloadData.canDownload) {
                DownloadBackgroundService.actionAddForNews(context, newsItem.newsItemId, listId)
                listener?.onSuccess()
            } else if (canDownloadData.reason == "not-logged") {
                listener?.onError(Kite.string.get(R.string.error_access_denied_not_logged), false, false)
            } else if (canDownloadData.reason == "product-engine-not-allowed") {
                listener?.onError(Kite.string.get(R.string.error_access_denied_engine_not_allowed), false, false)
            } else if (canDownloadData.reason == "unauthorized") {
                // News items have a shorter unauthorized chain: only the app-subscription check
                // runs before the subscription redirect.
                if (CustomerHelper.hasAppSubscription()) {
                    if (EnvironmentHelper.isBrisatia()) {
                        listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_library), false, false)
                    } else {
                        listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_library_white_label), false, false)
                    }
                } else {
                    listener?.onError(null, true, false)
                }
            } else {
                listener?.onError(Kite.string.get(R.string.error_customer_cannot_download), false, false)
            }
        }
    }

}
