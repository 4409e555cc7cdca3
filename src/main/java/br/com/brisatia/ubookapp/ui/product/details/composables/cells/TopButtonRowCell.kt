/*
 * Renders at most one call-to-action button at the top of the product details screen: subscribe,
 * free-day subscribe, use credit, or nothing. It reads the view model's product and its optional
 * selected chapter, then asks CustomerSystemService whether the customer can access it. The choice
 * then depends on podcast and credit types, subscription state, preview need and an environment
 * flag. The chosen action is passed out through onButtonSelected as a
 * ProductDetailsButtonActionEnum value, so the caller decides what each action does.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ProductDetailsButtonActionEnum
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService

@Composable
fun TopButtonRowCell(viewModel: ProductDetailsViewModel, onButtonSelected: (ProductDetailsButtonActionEnum) -> Unit) {
    // With no product loaded, nothing is emitted, not even the padded Box.
    val product = viewModel.product ?: return

    Box(
        modifier = Modifier.padding(bottom = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // A selected chapter sends control into this chapter branch; without one, the run block
        // after the elvis operator checks the whole product instead.
        viewModel.productChapter?.let { productChapter ->
            // access is checked for the selected chapter
            val canAccess = CustomerSystemService.canAccessProductChapter(product, productChapter).canAccess
            val needUsePreview = CustomerHelper.needUsePreview(product, productChapter)

            // Buttons appear only when access is denied, so a customer who can already open the
            // chapter sees an empty Box.
            if (!canAccess) {
                if (ProductHelper.isPodcastType(product)) {
                    // Podcast chapters offer subscribe only when the product has no positive main
                    // subscription plan id: mainSubscriptionPlanId 0 shows the button, 5 hides it.
                    if(!EnvironmentUtil.shouldHideSubscribeButton() && product.mainSubscriptionPlanId <= 0) {
                        Row(
                            modifier = Modifier
                                .padding(bottom = 10.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            PrimaryColorButtonCell(
                                text = stringResource(id = R.string.product_details_exclusive_product_subscribe),
                                onClick = { onButtonSelected(ProductDetailsButtonActionEnum.SUBSCRIBE) }
                            )
                        }
                    }
                } else {
                    // Non-podcast chapters show the free-day offer only to customers without an
                    // active app subscription who need the preview. It is never shown when the
                    // catalog type maps to the "uplay" content type.
                    if (!EnvironmentUtil.shouldHideSubscribeButton() && !CustomerHelper.isAppSubscriptionActive() && needUsePreview
                        && ProductHelper.getContentTypeFromCatalogType(product.catalogType) != "uplay") {
                        Row(
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            PrimaryColorButtonCell(
                                text = stringResource(id = R.string.subscription_label_description_free_day),
                                onClick = { onButtonSelected(ProductDetailsButtonActionEnum.SUBSCRIBE) }
                            )
                        }
                    }
                }
            }

        } ?: kotlin.run {

            // access is checked for the whole product
            val canAccess = CustomerSystemService.canAccessProduct(product).canAccess
            // With no chapter selected, the preview check receives null and so judges the product
            // as a whole.
            val needUsePreview = CustomerHelper.needUsePreview(product, null)

            if (!canAccess) {
                if (ProductHelper.isPodcastType(product)) {
                    // At product level, a locked podcast can only offer spending a credit, and
                    // only when it is a credit type; this path has no subscribe button.
                    if (ProductHelper.isCreditType(product)) {
                        Row(
                            modifier = Modifier
                                .padding(bottom = 10.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            PrimaryColorButtonCell(
                                text = stringResource(id = R.string.product_details_use_credit_label),
                                onClick = { onButtonSelected(ProductDetailsButtonActionEnum.CREDIT) }
                            )
                        }
                    }
                } else {

                    // For other products, credit takes precedence: a credit-type product shows the
                    // credit button, and the subscribe checks below are skipped.
                    if (ProductHelper.isCreditType(product)) {
                        Row(
                            modifier = Modifier
                                .padding(bottom = 10.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            PrimaryColorButtonCell(
                                text = stringResource(id = R.string.product_details_use_credit_label),
                                onClick = { onButtonSelected(ProductDetailsButtonActionEnum.CREDIT) }
                            )
                        }
                    } else if(!EnvironmentUtil.shouldHideSubscribeButton()) {
                        // Series never get the free-day offer at product level, whereas the
                        // chapter branch has no series check.
                        if (!CustomerHelper.isAppSubscriptionActive() && needUsePreview && !product.isSerie) {
                            Row(
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                PrimaryColorButtonCell(
                                    text = stringResource(id = R.string.subscription_label_description_free_day),
                                    onClick = { onButtonSelected(ProductDetailsButtonActionEnum.SUBSCRIBE) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
