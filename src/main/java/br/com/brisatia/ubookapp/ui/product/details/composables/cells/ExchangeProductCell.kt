/*
 * Draws one exchange-related banner on a product's details screen, or nothing when no case
 * applies. The caller's hasInBundleDigitalLicenses flag is checked first. When it is true, the
 * banner shows the time left to exchange and a button that calls
 * AppUtil.processDigitalLicenseExchangeAction. Otherwise CustomerSystemService is asked in order:
 * matchWithLicenses yields a banner linking to purchase history, and canExchangeProduct yields a
 * compact row that calls the same exchange action, but only if the shared customer has bundle
 * digital licenses. The first condition that holds wins, so later checks are not evaluated.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.systemservice.CustomerSystemService

/**
 * Stateless apart from the remembered click lambdas; context is kept only so the click handlers
 * can pass it to AppUtil when tapped.
 */
@Composable
fun ExchangeProductCell(context: Context, product: Product, hasInBundleDigitalLicenses: Boolean) {
    // The outer Box has 8dp of bottom padding, so it still takes 8dp of height when no branch
    // draws anything.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(8.dp, 0.dp, 8.dp, 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Being first in the if/else chain, this flag overrides both CustomerSystemService checks,
        // which are not called when it is true.
        if (hasInBundleDigitalLicenses) {
            // A plain lambda, so the string is read through Kite rather than stringResource, which
            // is composable and cannot be called here; with a description "D" and a remaining time
            // "T" it builds "D T.".
            val descriptionText = {
                val builder = StringBuilder(Kite.string.get(R.string.product_exchange_time_description))
                builder.append(" ")
                val exchangeRemainingTimeString = AppUtil.getExpireDateFromExchangeableProduct(product, true)
                builder.append(exchangeRemainingTimeString).append(".")
                builder.toString()
            }

            // clip comes before paint, so the stretched background drawable is cut to the 3dp
            // rounded corners.
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(3.dp))
                    .paint(painterResource(R.drawable.exchange_product_layout_background), contentScale = ContentScale.FillBounds),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // Header and description are spacedBy 8dp, and the description adds its own 14dp
                // top padding, so the visible gap between them is 22dp.
                Column(
                    modifier = Modifier.padding(14.dp, 14.dp, 14.dp, 20.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Keeps the icon and title 12dp apart and vertically centred on each
                        // other.
                        Row(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The white tint replaces the drawable's own colours so the icon
                            // matches the white text on the background image.
                            Icon(
                                imageVector = ImageVector.vectorResource(id = R.drawable.ic_next_product_white),
                                contentDescription = "",
                                modifier = Modifier.size(26.dp),
                                tint = Color.White
                            )

                            Text(
                                text = stringResource(id = R.string.next_avaliable_book_text),
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // The lambda runs here, so AppUtil.getExpireDateFromExchangeableProduct is
                    // called again on every recomposition of this scope, and the text reflects the
                    // remaining time at that moment.
                    Text(
                        text = descriptionText.invoke(),
                        modifier = Modifier.padding(0.dp, 14.dp, 0.dp, 0.dp),
                        color = Color.White,
                        fontSize = 14.sp
                    )
                }

                // Keyed on context and product, so the same callback instance survives
                // recompositions and is only rebuilt when either of them changes.
                val onClick: () -> Unit = remember(context, product) {
                    {
                        AppUtil.processDigitalLicenseExchangeAction(context, product)
                    }
                }

                // background is applied before clickable and the Text carries the padding, so the
                // whole full-width translucent strip, including its padding, is the touch target.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.black_translucent_3))
                        .clickable(onClick = onClick),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Kotlin's uppercase() is locale-invariant, so the title is capitalised the
                    // same way in every device language.
                    Text(
                        text = stringResource(id = R.string.exchange_product_button_title).uppercase(),
                        modifier = Modifier.padding(0.dp, 12.dp),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        } else if (CustomerSystemService.matchWithLicenses(product.catalogId, arrayListOf())) {
            // Same layout as the first branch, but the texts are static resources and there is no
            // remaining-time lookup, so nothing here changes between recompositions.
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(3.dp))
                    .paint(painterResource(R.drawable.exchange_product_layout_background), contentScale = ContentScale.FillBounds),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    modifier = Modifier.padding(14.dp, 14.dp, 14.dp, 20.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = ImageVector.vectorResource(id = R.drawable.ic_account_option_purchase_history),
                                contentDescription = "",
                                modifier = Modifier.size(26.dp),
                                tint = Color.White
                            )

                            Text(
                                text = stringResource(id = R.string.already_have_license_title),
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    Text(
                        text = stringResource(id = R.string.already_have_license_description),
                        modifier = Modifier.padding(0.dp, 14.dp, 0.dp, 0.dp),
                        color = Color.White,
                        fontSize = 14.sp
                    )
                }

                // Keyed only on context because the purchase-history navigation does not use the
                // product.
                val onClick: () -> Unit = remember(context) {
                    {
                        AppUtil.goToPurchaseHistoryActivity(context)
                    }
                }

                // Same full-width translucent button strip as the first branch, here leading to
                // purchase history.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.black_translucent_3))
                        .clickable(onClick = onClick),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.go_to_permanent_library_button_title).uppercase(),
                        modifier = Modifier.padding(0.dp, 12.dp),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        } else if (CustomerSystemService.canExchangeProduct(product)) {
            // Read straight from the shared ApplicationCore customer during composition rather
            // than passed in by the caller.
            val bundleDigitalLicenses = ApplicationCore.shared().customer.bundleDigitalLicenses
            // When the list is empty, this branch draws nothing even though canExchangeProduct
            // returned true.
            if (bundleDigitalLicenses.isNotEmpty()) {
                // Same remembered exchange action as the first branch, keyed on context and
                // product.
                val onClick: () -> Unit = remember(context, product) {
                    {
                        AppUtil.processDigitalLicenseExchangeAction(context, product)
                    }
                }

                // Fixed at 50dp, unlike the other banners. padding is last in the chain, so the
                // background and touch area span the full row while the content is inset by 12dp
                // at the start and 10dp elsewhere.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .clickable(onClick = onClick)
                        .clip(RoundedCornerShape(3.dp))
                        .paint(painterResource(R.drawable.exchange_product_layout_background), contentScale = ContentScale.FillBounds)
                        .padding(start = 12.dp, top = 10.dp, end = 10.dp, bottom = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon and title are grouped in their own Row so that SpaceBetween on the
                    // parent pushes only the arrow to the far end.
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_exchangeable_product_icon),
                            contentDescription = "",
                            modifier = Modifier.size(26.dp),
                            tint = Color.White
                        )

                        Text(
                            text = stringResource(id = R.string.accessibility_list_item_product_details_top_exchange_button_title),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // A 36dp box minus 8dp of padding on each side leaves 20dp for the arrow
                    // glyph, which stays vertically centred in the 50dp row.
                    Icon(
                        imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_right),
                        contentDescription = "",
                        modifier = Modifier.size(36.dp).padding(horizontal = 8.dp, vertical = 8.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }
}
