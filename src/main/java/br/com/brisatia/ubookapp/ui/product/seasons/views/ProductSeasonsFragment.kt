/*
 * Shows a product's season list as a full-screen Compose dialog and reports the chosen season back
 * to a listener. newInstance packs the seasons, selected season id, product title and podcast flag
 * into the arguments bundle, and onCreate copies them into ProductSeasonsViewModel before any view
 * exists. onViewCreated logs the screen view, starts collecting the view model's selected-season
 * flow, then calls onFragmentVisible. Each non-null emission is passed to the listener and closes
 * the dialog. The listener lives in a plain field set through setListener, not in the arguments.
 */
package br.com.brisatia.ubookapp.ui.product.seasons.views

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.product.seasons.composables.ScreenProductSeasons
import br.com.brisatia.ubookapp.ui.product.seasons.viewsmodels.ProductSeasonsViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelableArrayList
import com.brisatia.domain.ProductSeason
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ProductSeasonsFragment : DialogFragment() {

    interface ProductSeasonsFragmentListener {
        fun onSelectedSeason(season: ProductSeason?)
    }

    companion object {

        private const val ARG_PRODUCT_TITLE = "product_title"
        private const val ARG_SEASONS = "seasons"
        private const val ARG_IS_PODCAST = "is_podcast"
        private const val ARG_SELECTED_SEASON_ID = "selected_season_id"

        /**
         * Values go through the arguments bundle rather than fields, so they are restored if the
         * framework recreates the fragment.
         */
        fun newInstance(
            seasons: ArrayList<ProductSeason>,
            selectedSeasonId: Long,
            productTitle: String,
            isPodcastType: Boolean
        ) = ProductSeasonsFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PRODUCT_TITLE, productTitle)
                putParcelableArrayList(ARG_SEASONS, seasons)
                putBoolean(ARG_IS_PODCAST, isPodcastType)
                putLong(ARG_SELECTED_SEASON_ID, selectedSeasonId)
            }
        }
    }

    private val viewModel: ProductSeasonsViewModel by viewModels(factoryProducer = { viewModelFactory })

    private var listener: ProductSeasonsFragmentListener? = null

    /**
     * The platform window is centered, transparent and undimmed, because the dark backdrop is
     * drawn by the Compose overlay in onCreateView instead.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setGravity(Gravity.CENTER)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    /**
     * Reads the title from the view model, so it is only meaningful after onCreate has set
     * productTitleForAnalytics.
     */
    val screenNameForAnalytics: String
        get() = "Lista de temporadas (${viewModel.productTitleForAnalytics})"

    val screenTypeForAnalytics: String
        get() = "product-seasons"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.productTitleForAnalytics = arguments?.getString(ARG_PRODUCT_TITLE).orEmpty()
        // A missing seasons entry becomes an empty list, and the contents are copied into a new
        // ArrayList.
        viewModel.seasonsSource =
            ArrayList(arguments?.parcelableArrayList<ProductSeason>(ARG_SEASONS).orEmpty())
        viewModel.isPodcastTypeForCoverLayout =
            arguments?.getBoolean(ARG_IS_PODCAST) ?: false
        // getLong returns 0L for an absent key, the same id that onSelectedSeason reports to the
        // listener as null.
        viewModel.selectedSeasonId =
            arguments?.getLong(ARG_SELECTED_SEASON_ID) ?: 0L
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        setContent {
            // usePlatformDefaultWidth is false so the content can fill the screen. A dismiss
            // request and the close click both dismiss the fragment itself, not just the Compose
            // dialog.
            Dialog(
                onDismissRequest = ::dismiss,
                properties = DialogProperties(
                    usePlatformDefaultWidth = false,
                )
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Draws the 70% black backdrop behind the season list.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.7f))
                    )

                    ScreenProductSeasons(
                        viewModel = viewModel,
                        onCloseClick = ::dismiss,
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppEvents.onScreenView(screenNameForAnalytics, screenType = screenTypeForAnalytics)

        // Observers are attached before onFragmentVisible is called.
        initObservers()
        viewModel.onFragmentVisible()
    }

    private fun initObservers() {
        // Collects in the fragment's lifecycleScope. A null item is skipped by returning from the
        // onEach lambda, so only a real selection closes the dialog.
        viewModel.selectedSeasonItem
            .onEach { onSelectedSeason(it ?: return@onEach) }
            .launchIn(lifecycleScope)
    }

    private fun onSelectedSeason(season: ProductSeason) {
        val seasonId = season.seasonId

        // A season with id 0L is sent to the listener as null, and any other id sends the season
        // itself. With no listener set, only the dismiss takes effect.
        if (seasonId == 0L) {
            listener?.onSelectedSeason(null)
        } else {
            listener?.onSelectedSeason(season)
        }
        dismiss()
    }

    fun setListener(listener: ProductSeasonsFragmentListener) {
        this.listener = listener
    }
}
