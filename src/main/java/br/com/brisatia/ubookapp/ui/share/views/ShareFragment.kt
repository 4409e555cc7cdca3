/*
 * Shows a bottom sheet of share options for a product and an optional chapter. newInstance packs
 * both into the arguments, and onCreateView unpacks them into the view model, fixes the sheet's
 * behavior and returns a ComposeView that renders ShareView. A tapped item comes back through
 * onItemSelected, which copies a link, opens the story share screen for Instagram or Facebook, or
 * opens the system share. The view model's product must be set before any tap, because
 * onItemSelected reads it without a check.
 */
package br.com.brisatia.ubookapp.ui.share.views

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.model.ShareItem
import br.com.brisatia.ubookapp.model.ShareItem.ShareItemType
import br.com.brisatia.ubookapp.ui.share.composables.ShareView
import br.com.brisatia.ubookapp.ui.share.viewmodels.ShareViewModel
import br.com.brisatia.ubookapp.ui.sharestory.product.views.ShareStoryForProductActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceProduct
import com.brisatia.util.Logger

class ShareFragment : BottomSheetDialogFragment() {
    private val viewModel: ShareViewModel by viewModels {
        viewModelFactory
    }

    /**
     * Resolved on first use in onCreateView; by that point the dialog fragment has already created
     * its dialog.
     */
    private val behavior by lazy { (dialog as BottomSheetDialog).behavior }

    override fun getTheme(): Int {
        return R.style.ShareBottomSheetStyle
    }

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // API 33 added the typed getParcelable, and older versions use the deprecated form with a
        // safe cast. In both cases a missing or wrongly typed value leaves product unset.
        arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= 33) {
                args.getParcelable(PRODUCT, Product::class.java)
            } else {
                args.getParcelable<Parcelable>(PRODUCT) as? Product
            }
        }?.also {
            this.viewModel.product = it
        }
        // A null chapter, which newInstance allows, leaves the view model's chapter at null.
        arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= 33) {
                args.getParcelable(CHAPTER, ProductChapter::class.java)
            } else {
                args.getParcelable<Parcelable>(CHAPTER) as? ProductChapter
            }
        }?.also {
            this.viewModel.chapter = it
        }

        // The user cannot drag the sheet, and its collapsed height comes from peekHeight below
        // rather than from the content size.
        behavior.isFitToContents = false

        behavior.isDraggable = false

        // Converts 180 dp to pixels; for example, a density of 3 gives 540 px.
        behavior.peekHeight = UIUtil.convertDpToPixel(context, 180F).toInt()

        return ComposeView(requireContext()).apply {
            setContent {
                ShareView(viewModel, onItemSelected = { item ->
                    onItemSelected(item)
                })
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.onFragmentVisible()
    }

    /**
     * Fixed screen name and type for analytics, differing only in capitalization.
     */
    fun getScreenNameForAnalytics(): String {
        return "Share"
    }

    fun getScreenTypeForAnalytics(): String {
        return "share"
    }

    private fun onItemSelected(item: ShareItem) {
        Logger.d("[ShareFragment : onItemSelected] Item selected: $item")

        // Analytics reference built from the product. Reading viewModel.product throws if it was
        // never assigned.
        val product = ReferenceProduct(
            viewModel.product.catalogId,
            viewModel.product.catalogType,
            viewModel.product.title,
            viewModel.product.analyticsCategoryName,
            viewModel.product.analyticsSubcategoryName,
            viewModel.product.catalogPlus
        )

        when (item.type) {
            ShareItemType.COPY -> {
                // FLAG_IGNORE_GLOBAL_SETTING is deprecated from API 33, so the flag is passed only
                // on older versions.
                if (Build.VERSION.SDK_INT >= 33) {
                    view?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                } else {
                    view?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                }

                Utils.setClipboardText(requireContext(), Utils.getShareUrlForProduct(viewModel.product))
                dismiss()
            }

            ShareItemType.INSTAGRAM -> {
                // The Instagram and Facebook branches differ only in the network name sent to
                // analytics and the ShareSocialNetwork passed on. Both give the product and
                // chapter to the story share screen, then close the sheet.
                AppEvents.onStoriesShareStart(product, "instagram", "product")
                val shareIntent = ShareStoryForProductActivity.newIntent(context, ShareSocialNetwork.INSTAGRAM, viewModel.product, viewModel.chapter)
                // context is null once the fragment is detached, and in that case the safe call
                // skips starting the activity.
                context?.startActivity(shareIntent)
                dismiss()
            }

            ShareItemType.FACEBOOK -> {
                AppEvents.onStoriesShareStart(product, "facebook", "product")
                val shareIntent = ShareStoryForProductActivity.newIntent(context, ShareSocialNetwork.FACEBOOK, viewModel.product, viewModel.chapter)
                context?.startActivity(shareIntent)
                dismiss()
            }

            // Unlike the other branches, the sheet stays open after the system chooser is shown.
            // The share event went out when Utils.share opened this sheet, so it is not sent again.
            ShareItemType.OTHERS -> {
                Utils.share(requireContext(), viewModel.product, forceDefault = true, sendEvent = false)
            }
        }
    }

    companion object {
        private const val PRODUCT = "product"
        private const val CHAPTER = "chapter"

        /**
         * Both arguments may be null. A null product is stored as null, so onCreateView later
         * leaves the view model's product unassigned.
         */
        fun newInstance(product: Product?, chapter: ProductChapter?) =
            ShareFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PRODUCT, product)
                    putParcelable(CHAPTER, chapter)
                }
            }
    }
}
