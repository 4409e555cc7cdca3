/*
 * Draws the bottom area of a product details screen from the view model's product and optional
 * chapter. With a chapter selected, it may offer a subscribe button. Without one, it may offer an
 * AI chat button. Separately, when the product asks for expiration notice, it shows a rounded
 * banner with a day count, picking one of two texts by a license match check on the catalog id.
 * Taps are only reported through onButtonSelected as an action enum, and the composable keeps no
 * state of its own.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductDetailsButtonActionEnum
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService

import org.joda.time.Days
import org.joda.time.LocalDate

@Composable
fun BottomButtonRowCell(
    viewModel: ProductDetailsViewModel,
    onButtonSelected: (
        productDetailsButtonActionEnum: ProductDetailsButtonActionEnum,
    ) -> Unit,
) {
    // Returns from the whole composable when there is no product, so neither the buttons nor the
    // expiration banner are drawn.
    val product = viewModel.product ?: return
    val currentTheme = Application.instance.appData.currentTheme

    // The chapter and no-chapter branches exclude each other: chapter access can only lead to the
    // subscribe button, and product access can only lead to the AI chat button.
    if (viewModel.productChapter != null) {
        val canAccessProductChapter = CustomerSystemService.canAccessProductChapter(
            product,
            viewModel.productChapter!!
        )

        val needUsePreview = CustomerHelper.needUsePreview(
            product,
            viewModel.productChapter
        )

        // The subscribe button needs every nested condition to pass: chapter access denied,
        // content type "uplay", the environment not hiding the subscribe button, no active
        // subscription and preview needed.
        if (!canAccessProductChapter.canAccess) {
            if (ProductHelper.getContentTypeFromCatalogType(product.catalogType) == "uplay") {
                if (!EnvironmentUtil.shouldHideSubscribeButton()) {
                    val userPremium = CustomerHelper.isAppSubscriptionActive()

                    // The explicit comparisons show the button only when userPremium is exactly
                    // false and needUsePreview is exactly true.
                    if (userPremium == false && needUsePreview == true) {
                        Box(
                            modifier = Modifier.padding(top = 8.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Row(
                                modifier = Modifier,
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                PrimaryColorButtonCell(
                                    stringResource(id = R.string.product_details_be_premium),
                                    null,
                                    false,
                                    {
                                        // Only the action is forwarded; the caller decides what
                                        // subscribing does.
                                        onButtonSelected(ProductDetailsButtonActionEnum.SUBSCRIBE)
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    } else {
        val canAccessProduct = CustomerSystemService.canAccessProduct(product)

        // The padded Box is emitted whenever access is granted, even when the chat button inside
        // is not, so the 8dp top gap can appear with an empty row.
        if (canAccessProduct.canAccess) {
            Box(
                modifier = Modifier.padding(top = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // The chat button needs both the global UI switch and the product's own
                    // assistant flag.
                    if (UIUtil.showAiChatButtonView() && product.hasDimoAssistant) {
                        AiChatButtonCell(
                            stringResource(id = R.string.product_details_go_to_ai_chat),
                            true,
                            {
                                onButtonSelected(ProductDetailsButtonActionEnum.AICHAT)
                            }
                        )
                    }
                }
            }
        }
    }

    // The two banners exclude each other. This one is shown when no license matches the catalog
    // id, and the else branch covers a matching license.
    if (product.notifyExpiration && !CustomerSystemService.matchWithLicenses(product.catalogId, arrayListOf())) {
        val expireDate = product.expireDate
        // LocalDate() takes the current date in the default time zone, so the count depends on the
        // device's zone.
        val today = LocalDate()
        val expireDateLocalDate = LocalDate(expireDate)
        // daysBetween counts whole days from today to the expiry date. An expiry five days after
        // today gives 5, and an expiry already passed gives a negative number.
        val numberOfDays = Days.daysBetween(today, expireDateLocalDate).getDays()

        Box(
            modifier = Modifier
                .padding(top = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Padding comes before background, so the rounded fill is inset 8dp on each side, and
            // fillMaxWidth then spans the remaining width.
            Row(
                modifier =
                Modifier
                    .padding(horizontal = 8.dp)
                    .background(
                        colorResource(id = R.color.colorPrimary),
                        RoundedCornerShape(23.dp)
                    )
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    modifier = Modifier.padding(4.dp),
                    text = Kite.string.get(R.string.my_product_expire_date, numberOfDays.toString()),
                    color = colorResource(id = currentTheme.productDetailsPlayButtonTextColor),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    } else if (product.notifyExpiration) {
        Box(
            modifier = Modifier
                .padding(top = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier =
                Modifier
                    .padding(horizontal = 8.dp)
                    .background(
                        colorResource(id = R.color.colorPrimary),
                        RoundedCornerShape(23.dp)
                    )
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // This banner takes its day count from Utils.getNumberOfDays rather than the Joda
                // calculation used above, so the two texts may count differently.
                Text(
                    modifier = Modifier.padding(4.dp),
                    text = stringResource(
                        id = R.string.product_availability_text,
                        Utils.getNumberOfDays(product.expireDate),
                    ),
                    color = colorResource(id = currentTheme.productDetailsPlayButtonTextColor),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
