/*
 * Draws the row of action buttons on a product details screen. It picks the buttons from the
 * product held by the view model, its selected chapter if any, the customer's access, the product
 * kind and a few display switches. Taps leave only through the caller's callback as a
 * ProductDetailsButtonActionEnum value (PLAY, MEMBER or FAVORITE); the grey member badge sends
 * nothing. With a chapter selected, access is checked per chapter and only play and membership
 * buttons appear. Without one, access is checked for the whole product, and favourite buttons can
 * join or replace them. The favourite icon, and for podcasts the label, follow the view model's
 * isProductFavorited flow read as Compose state, and the private hasPreviewContent helper gates
 * the preview labels.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ProductDetailsButtonActionEnum
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService

/**
 * Holds no state of its own: everything shown is read from viewModel on each composition, and taps
 * flow out only through onButtonSelected, so the parent screen decides what PLAY, MEMBER and
 * FAVORITE do. If viewModel.product is null the composable emits nothing at all, not even an empty
 * Row.
 */
@Composable
fun MiddleButtonRowCell(
    viewModel: ProductDetailsViewModel,
    onButtonSelected: (details: ProductDetailsButtonActionEnum) -> Unit
) {
    // The outer let captures the product as a non-null value for every branch. The inner let takes
    // the per-chapter path, and the run block further down covers the case with no chapter
    // selected.
    viewModel.product?.let { product ->
        viewModel.productChapter?.let { productChapter ->
            val hasProductAccess =
                CustomerSystemService.canAccessProductChapter(product, productChapter).canAccess
            // Within this chapter path the two preview values affect only the non-podcast branches
            // without access. There they decide between the plain listen label and the
            // listen-preview label.
            val productPreview = CustomerHelper.needUsePreview(product, productChapter)
            val hasProductPreviewFiles = hasPreviewContent(product)
            // With chapter access the row always has a play button. Podcasts may add a membership
            // button beside it, and favourite buttons never appear anywhere on the chapter path.
            if (hasProductAccess) {
                // access product
                if (ProductHelper.isPodcastType(product)) {
                    //PODCAST
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Both conditions are needed for the two-button layout, and a
                        // mainSubscriptionPlanId of 0 or below rules it out. Example:
                        // showMemberButtonView() true but plan id 0 gives the single full-width
                        // PrimaryColorButtonCell below.
                        if (UIUtil.showMemberButtonView() && product.mainSubscriptionPlanId > 0) {
                            // Only the exact access-type string member-access counts as being a
                            // member. Any other value, including a different letter case, shows
                            // the join button instead.
                            if (CustomerSystemService.podcastProductAccessType(product) == "member-access") {
                                // The grey badge is informational: its onClick is empty, so
                                // tapping it sends nothing to onButtonSelected.
                                GreyButtonCell(
                                    text = stringResource(id = R.string.bt_you_are_a_member),
                                    icon = ImageVector.vectorResource(id = R.drawable.ic_check_member),
                                    onClick = {
                                    }
                                )
                            } else {
                                // Tapping sends MEMBER. This join button is drawn whenever the
                                // member layout applies and the access type is not member-access.
                                WhiteButtonCell(
                                    text = stringResource(id = R.string.bt_be_a_member),
                                    icon = null,
                                    onClick = {
                                        onButtonSelected(ProductDetailsButtonActionEnum.MEMBER)
                                    }
                                )
                            }

                            // Half size because it shares the row with the membership button. In
                            // the single-button case the play button uses PrimaryColorButtonCell
                            // at default size.
                            BlackWithWhiteBordersButtonCell(
                                text = stringResource(id = R.string.product_details_listen),
                                icon = ImageVector.vectorResource(id = R.drawable.ic_play_new),
                                setHalfSize = true,
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.PLAY)
                                }
                            )
                        } else {
                            PrimaryColorButtonCell(
                                text = stringResource(id = R.string.product_details_listen),
                                icon = ImageVector.vectorResource(id = R.drawable.ic_play_new),
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.PLAY)
                                }
                            )
                        }
                    }
                } else {
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Every non-podcast product with chapter access gets this same single
                        // listen button whatever its media type. The read labels appear only on
                        // the no-chapter path.
                        PrimaryColorButtonCell(
                            text = stringResource(id = R.string.product_details_listen),
                            icon = ImageVector.vectorResource(id = R.drawable.ic_play_new),
                            onClick = {
                                onButtonSelected(ProductDetailsButtonActionEnum.PLAY)
                            }
                        )
                    }
                }
            } else {
                // don't have access to product chapter
                if (ProductHelper.isPodcastType(product)) {
                    //PODCAST
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Without chapter access the grey member badge is never offered, only the
                        // join button paired with a half-size play button. PLAY is still sent on
                        // tap; what follows is up to the caller.
                        if (UIUtil.showMemberButtonView() && product.mainSubscriptionPlanId > 0) {
                            // Show be member button
                            WhiteButtonCell(
                                text = stringResource(id = R.string.bt_be_a_member),
                                icon = null,
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.MEMBER)
                                }
                            )

                            // Show free listen button
                            BlackWithWhiteBordersButtonCell(
                                text = stringResource(id = R.string.product_details_listen),
                                icon = ImageVector.vectorResource(id = R.drawable.ic_play_new),
                                setHalfSize = true,
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.PLAY)
                                }
                            )
                        } else {
                            // Alone in the row here, so the play button keeps its default width.
                            BlackWithWhiteBordersButtonCell(
                                text = stringResource(id = R.string.product_details_listen),
                                icon = ImageVector.vectorResource(id = R.drawable.ic_play_new),
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.PLAY)
                                }
                            )
                        }
                    }
                } else if (CustomerHelper.isAppSubscriptionActive() && !(productPreview && hasProductPreviewFiles)) {
                    // Show only play button
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Reached for non-podcast chapters without access when the app
                        // subscription is active and it is not the case that a preview is required
                        // and preview files exist. Example: active subscription, productPreview
                        // true, no preview files gives !(true && false) = true, so this plain
                        // listen button shows; with preview files the else branch shows the
                        // preview label.
                        BlackWithWhiteBordersButtonCell(
                            text = stringResource(id = R.string.product_details_listen),
                            icon = ImageVector.vectorResource(id = R.drawable.ic_play_new),
                            onClick = {
                                onButtonSelected(ProductDetailsButtonActionEnum.PLAY)
                            }
                        )
                    }
                } else {
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        var buttonText: String
                        // The else branch covers an inactive subscription or a usable preview.
                        // Example: inactive subscription with productPreview false gives the plain
                        // listen label, while productPreview true with any non-empty preview field
                        // gives listen-preview whatever the subscription state.
                        if (productPreview && hasProductPreviewFiles) {
                            buttonText =
                                stringResource(id = R.string.product_details_listen_preview)
                        } else {
                            buttonText = stringResource(R.string.product_details_listen)
                        }
                        // Whatever the label, the tap sends PLAY; the caller receives no separate
                        // preview action.
                        BlackWithWhiteBordersButtonCell(
                            text = buttonText,
                            icon = ImageVector.vectorResource(id = R.drawable.ic_play_new),
                            onClick = {
                                onButtonSelected(ProductDetailsButtonActionEnum.PLAY)
                            }
                        )
                    }
                }
            }
        } ?: run {
            // Every branch of the chapter block above ends in a Row call, so that block yields
            // Unit rather than null, and this run executes only when productChapter is null. If a
            // branch there were changed to end in a null-valued expression, both paths would run
            // and draw two rows.
            val hasProductAccess =
                CustomerSystemService.canAccessProduct(product).canAccess
            // Passing null asks for the whole-product preview decision, matching the product-level
            // access check just above.
            val productPreview = CustomerHelper.needUsePreview(product, null)
            val hasProductPreviewFiles = hasPreviewContent(product)
            // Computed once from the access result and reused by every branch below. When false,
            // no favourite button is drawn, which can leave a row with nothing in it, for example
            // a credit-type podcast or a series.
            val showFavoriteButton = EnvironmentUtil.shouldShowFavoriteButton(hasProductAccess)

            // The branches below split first on access, then on podcast type, then on the media
            // type string. Each ends with a favourite button when showFavoriteButton allows.
            if (!hasProductAccess) {
                // don't have access to product
                if (ProductHelper.isPodcastType(product)) {
                    //PODCAST
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Credit-type podcasts get only the favourite button, with no member or
                        // play button. The access branch further down repeats this layout
                        // unchanged.
                        if (ProductHelper.isCreditType(product)) {
                            if (showFavoriteButton) {
                                // isProductFavorited is collected twice, once for the text and
                                // once for the icon. Both reads come from the same state, so the
                                // label and icon agree.
                                BlackWithWhiteBordersButtonCell(
                                    text = if (viewModel.isProductFavorited
                                            .collectAsState().value
                                    ) stringResource(
                                        R.string.bt_added_to_my_product_list_for_podcast
                                    ) else stringResource(
                                        R.string.bt_add_to_my_product_list_for_podcast
                                    ),
                                    icon = if (viewModel.isProductFavorited
                                            .collectAsState().value
                                    ) ImageVector.vectorResource(
                                        R.drawable.ic_check_new
                                    ) else ImageVector.vectorResource(R.drawable.ic_add_new),
                                    onClick = {
                                        onButtonSelected(ProductDetailsButtonActionEnum.FAVORITE)
                                    }
                                )
                            }
                        } else {
                            // Non-credit podcasts without access get no play button on this path;
                            // the row offers only joining and favouriting. The grey member badge
                            // is never drawn here.
                            if (UIUtil.showMemberButtonView() && product.mainSubscriptionPlanId > 0) {
                                // Show be a member button
                                WhiteButtonCell(
                                    text = stringResource(id = R.string.bt_be_a_member),
                                    icon = null,
                                    onClick = {
                                        onButtonSelected(ProductDetailsButtonActionEnum.MEMBER)
                                    }
                                )

                                // Next to the member button, the favourite button uses
                                // setHalfSize so both buttons fit in the row.
                                if (showFavoriteButton) {
                                    BlackWithWhiteBordersButtonCell(
                                        text = if (viewModel.isProductFavorited
                                                .collectAsState().value
                                        ) stringResource(
                                            R.string.bt_added_to_my_product_list_for_podcast
                                        ) else stringResource(
                                            R.string.bt_add_to_my_product_list_for_podcast
                                        ),
                                        icon = if (viewModel.isProductFavorited
                                                .collectAsState().value
                                        ) ImageVector.vectorResource(
                                            R.drawable.ic_check_new
                                        ) else ImageVector.vectorResource(R.drawable.ic_add_new),
                                        setHalfSize = true,
                                        onClick = {
                                            onButtonSelected(ProductDetailsButtonActionEnum.FAVORITE)
                                        }
                                    )
                                }
                            } else {
                                // Without the member layout the favourite button is alone in the
                                // row and keeps its default width.
                                if (showFavoriteButton) {
                                    BlackWithWhiteBordersButtonCell(
                                        text = if (viewModel.isProductFavorited
                                                .collectAsState().value
                                        ) stringResource(
                                            R.string.bt_added_to_my_product_list_for_podcast
                                        ) else stringResource(
                                            R.string.bt_add_to_my_product_list_for_podcast
                                        ),
                                        icon = if (viewModel.isProductFavorited
                                                .collectAsState().value
                                        ) ImageVector.vectorResource(
                                            R.drawable.ic_check_new
                                        ) else ImageVector.vectorResource(R.drawable.ic_add_new),
                                        onClick = {
                                            onButtonSelected(ProductDetailsButtonActionEnum.FAVORITE)
                                        }
                                    )
                                }
                            }
                        }
                    }
                } else if ("listen".equals(ProductHelper.getProductMediaType(product))) {
                    // AUDIOBOOK listen
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Reached for non-podcast products whose media type string equals listen.
                        // Because the literal is the receiver, a null media type compares false
                        // and falls through to the book branch. Series products get no play
                        // button, leaving only the favourite button or an empty row.
                        if (!product.isSerie) {
                            val buttonText: String
                            // The preview label needs both the preview requirement and at least
                            // one non-empty preview field. Example: productPreview true but all
                            // three preview fields empty gives the plain listen label, and the tap
                            // still sends PLAY.
                            if (productPreview && hasProductPreviewFiles) {
                                buttonText =
                                    stringResource(id = R.string.product_details_listen_preview)
                            } else {
                                buttonText = stringResource(R.string.product_details_listen)
                            }

                            PrimaryColorButtonCell(
                                text = buttonText,
                                icon = ImageVector.vectorResource(id = R.drawable.ic_play_new),
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.PLAY)
                                }
                            )
                        }

                        if (showFavoriteButton) {
                            // Unlike the podcast buttons, the label stays fixed and only the icon
                            // follows isProductFavorited, switching between the selected and
                            // unselected favourite drawables. It stays half size even when the
                            // play button is absent for a series.
                            BlackWithWhiteBordersButtonCell(
                                text = stringResource(id = R.string.bt_add_to_my_product_list),
                                icon = if (viewModel.isProductFavorited
                                        .collectAsState().value
                                ) ImageVector.vectorResource(
                                    R.drawable.ic_product_details_favorite_selected
                                ) else ImageVector.vectorResource(R.drawable.ic_product_details_favorite_unselected),
                                setHalfSize = true,
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.FAVORITE)
                                }
                            )
                        }
                    }
                } else {
                    // BOOK
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Same structure as the audiobook branch, but with read labels and no icon
                        // on the primary button. The tap still reports PLAY, the same action used
                        // for listening.
                        if (!product.isSerie) {
                            val buttonText: String
                            // Uses the read-preview label under the same two-part rule as the
                            // listen branch. Example: productPreview false with an epub preview
                            // present still shows the plain read label.
                            if (productPreview && hasProductPreviewFiles) {
                                buttonText =
                                    stringResource(id = R.string.product_details_read_preview)
                            } else {
                                buttonText = stringResource(R.string.product_details_read)
                            }

                            // No icon is passed for reading, unlike the listen buttons, which use
                            // the play drawable.
                            PrimaryColorButtonCell(
                                text = buttonText,
                                icon = null,
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.PLAY)
                                }
                            )
                        }

                        if (showFavoriteButton) {
                            BlackWithWhiteBordersButtonCell(
                                text = stringResource(id = R.string.bt_add_to_my_product_list),
                                icon = if (viewModel.isProductFavorited
                                        .collectAsState().value
                                ) ImageVector.vectorResource(
                                    R.drawable.ic_product_details_favorite_selected
                                ) else ImageVector.vectorResource(R.drawable.ic_product_details_favorite_unselected),
                                setHalfSize = true,
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.FAVORITE)
                                }
                            )
                        }
                    }

                }
            } else {
                // access full product
                if (ProductHelper.isPodcastType(product)) {
                    //PODCAST
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // With access the credit-type podcast layout matches the no-access one:
                        // favourite only. The only difference can come through
                        // shouldShowFavoriteButton, which was given the access result.
                        if (ProductHelper.isCreditType(product)) {
                            if (showFavoriteButton) {
                                BlackWithWhiteBordersButtonCell(
                                    text = if (viewModel.isProductFavorited
                                            .collectAsState().value
                                    ) stringResource(
                                        R.string.bt_added_to_my_product_list_for_podcast
                                    ) else stringResource(
                                        R.string.bt_add_to_my_product_list_for_podcast
                                    ),
                                    icon = if (viewModel.isProductFavorited
                                            .collectAsState().value
                                    ) ImageVector.vectorResource(
                                        R.drawable.ic_check_new
                                    ) else ImageVector.vectorResource(R.drawable.ic_add_new),
                                    onClick = {
                                        onButtonSelected(ProductDetailsButtonActionEnum.FAVORITE)
                                    }
                                )
                            }
                        } else {
                            // Here the membership check works as on the chapter path: a plan id
                            // above 0 plus the member view switch choose between the grey badge
                            // and the join button. The favourite button takes the play button's
                            // place beside it.
                            if (UIUtil.showMemberButtonView() && product.mainSubscriptionPlanId > 0) {
                                // Again only the exact member-access string shows the
                                // non-interactive badge.
                                if (CustomerSystemService.podcastProductAccessType(product) == "member-access") {
                                    GreyButtonCell(
                                        text = stringResource(id = R.string.bt_you_are_a_member),
                                        icon = ImageVector.vectorResource(id = R.drawable.ic_check_member),
                                        onClick = {
                                        }
                                    )
                                } else {
                                    WhiteButtonCell(
                                        text = stringResource(id = R.string.bt_be_a_member),
                                        icon = null,
                                        onClick = {
                                            onButtonSelected(ProductDetailsButtonActionEnum.MEMBER)
                                        }
                                    )
                                }

                                if (showFavoriteButton) {
                                    BlackWithWhiteBordersButtonCell(
                                        text = if (viewModel.isProductFavorited
                                                .collectAsState().value
                                        ) stringResource(
                                            R.string.bt_added_to_my_product_list_for_podcast
                                        ) else stringResource(
                                            R.string.bt_add_to_my_product_list_for_podcast
                                        ),
                                        icon = if (viewModel.isProductFavorited
                                                .collectAsState().value
                                        ) ImageVector.vectorResource(
                                            R.drawable.ic_check_new
                                        ) else ImageVector.vectorResource(R.drawable.ic_add_new),
                                        setHalfSize = true,
                                        onClick = {
                                            onButtonSelected(ProductDetailsButtonActionEnum.FAVORITE)
                                        }
                                    )
                                }
                            } else {
                                // Without a plan, or with the member view off, the favourite
                                // button stands alone at default width. Full-access podcasts show
                                // no play button anywhere on this path.
                                if (showFavoriteButton) {
                                    BlackWithWhiteBordersButtonCell(
                                        text = if (viewModel.isProductFavorited
                                                .collectAsState().value
                                        ) stringResource(
                                            R.string.bt_added_to_my_product_list_for_podcast
                                        ) else stringResource(
                                            R.string.bt_add_to_my_product_list_for_podcast
                                        ),
                                        icon = if (viewModel.isProductFavorited
                                                .collectAsState().value
                                        ) ImageVector.vectorResource(
                                            R.drawable.ic_check_new
                                        ) else ImageVector.vectorResource(R.drawable.ic_add_new),
                                        onClick = {
                                            onButtonSelected(ProductDetailsButtonActionEnum.FAVORITE)
                                        }
                                    )
                                }
                            }
                        }
                    }
                } else if ("listen".equals(ProductHelper.getProductMediaType(product))) {
                    // AUDIOBOOK listen
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // With full access the preview rule is skipped and the plain listen label
                        // is always used. Series still get no play button.
                        if (!product.isSerie) {
                            PrimaryColorButtonCell(
                                text = stringResource(id = R.string.product_details_listen),
                                icon = ImageVector.vectorResource(id = R.drawable.ic_play_new),
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.PLAY)
                                }
                            )
                        }

                        if (showFavoriteButton) {
                            BlackWithWhiteBordersButtonCell(
                                text = stringResource(id = R.string.bt_add_to_my_product_list),
                                icon = if (viewModel.isProductFavorited
                                        .collectAsState().value
                                ) ImageVector.vectorResource(
                                    R.drawable.ic_product_details_favorite_selected
                                ) else ImageVector.vectorResource(R.drawable.ic_product_details_favorite_unselected),
                                setHalfSize = true,
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.FAVORITE)
                                }
                            )
                        }
                    }
                } else {
                    // BOOK
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Full-access books always get the plain read label; the preview values
                        // computed above do not affect this branch.
                        if (!product.isSerie) {
                            PrimaryColorButtonCell(
                                text = stringResource(id = R.string.product_details_read),
                                icon = null,
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.PLAY)
                                }
                            )
                        }

                        if (showFavoriteButton) {
                            // Same half-size favourite button as the other non-podcast branches,
                            // with a fixed label and an icon driven by the favourite state.
                            BlackWithWhiteBordersButtonCell(
                                text = stringResource(id = R.string.bt_add_to_my_product_list),
                                icon = if (viewModel.isProductFavorited
                                        .collectAsState().value
                                ) ImageVector.vectorResource(
                                    R.drawable.ic_product_details_favorite_selected
                                ) else ImageVector.vectorResource(R.drawable.ic_product_details_favorite_unselected),
                                setHalfSize = true,
                                onClick = {
                                    onButtonSelected(ProductDetailsButtonActionEnum.FAVORITE)
                                }
                            )
                        }
                    }

                }

            }
        }

    }
}

/**
 * Returns true when any one of the three preview sources has content. Example: sampleAudio and
 * pdfPreview empty but epubPreview non-empty gives true. Callers combine it with needUsePreview,
 * so a preview label appears only when a preview is both required and available.
 */
private fun hasPreviewContent(product: Product): Boolean {
    return product.sampleAudio.isNotEmpty() || product.pdfPreview.isNotEmpty() || product.epubPreview.isNotEmpty()
}
