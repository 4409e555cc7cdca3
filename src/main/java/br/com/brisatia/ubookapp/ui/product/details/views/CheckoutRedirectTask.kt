/*
 * Opens checkout for a product's main subscription plan when chapter access was denied, passing
 * the fragment's analytics references; nothing happens when access is allowed.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.systemservice.CustomerSystemServiceCanAccessProductChapterData

class CheckoutRedirectTask(private val productAccess: CustomerSystemServiceCanAccessProductChapterData,private val productToOpen: Product,
                           private val fragment: ProductDetailsFragment) {

    fun run() {
        if (!productAccess.canAccess) {
            // Plan ids of zero or less skip checkout entirely.
            if (productToOpen.mainSubscriptionPlanId > 0L) {
                AppUtil.gotoCheckoutByPlan(
                fragment.context, productToOpen.getMainSubscriptionPlanId(),
                ReferenceAction("product", "Produto (" + (productToOpen.title ?: "") + ")"), fragment.refScreen,
                ReferenceAction("product-cta", "pricing-page"),
                ReferenceScreen(fragment.getScreenTypeForAnalytics(), fragment.getScreenNameForAnalytics()))
            }
        }
    }
}
