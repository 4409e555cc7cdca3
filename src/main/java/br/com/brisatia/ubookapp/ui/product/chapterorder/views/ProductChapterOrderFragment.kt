/*
 * Shows a bottom sheet where the user picks a chapter order for a product. onCreate copies the
 * product and current order from the arguments into the view model. onCreateView fixes the sheet's
 * height behaviour and hosts the Compose UI. onViewCreated logs the screen view, starts observing
 * the chosen order and then notifies the view model. The first non-empty order is passed to the
 * listener, and the sheet closes.
 */
package br.com.brisatia.ubookapp.ui.product.chapterorder.views

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.product.chapterorder.composables.ProductChapterOrderView
import br.com.brisatia.ubookapp.ui.product.chapterorder.viewsmodels.ProductChapterOrderViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.UIUtil

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brisatia.domain.Product

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ProductChapterOrderFragment : BottomSheetDialogFragment() {

    private val viewModel: ProductChapterOrderViewModel by viewModels { viewModelFactory }

    /**
     * Lazy because the dialog only exists once the dialog fragment has created it. The cast fails
     * if the dialog is not a BottomSheetDialog.
     */
    private val behavior: BottomSheetBehavior<FrameLayout> by lazy {
        val dialog = dialog as BottomSheetDialog
        dialog.behavior
    }

    private var listener: ProductChapterOrderFragmentListener? = null

    override fun getTheme(): Int {
        return R.style.ShareBottomSheetStyle
    }

    val screenNameForAnalytics: String
        get() {
            // Reads viewModel.product, so it depends on onCreate having stored the product first.
            return "Ordem dos capítulos (${viewModel.product.title})"
        }

    val screenTypeForAnalytics: String
        get() {
            return "product-chapter-order"
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // API 33 added the typed getParcelable overload. Older versions use the deprecated
            // call with a safe cast, which yields null for a missing or mismatched value.
            val product = if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable(PRODUCT_KEY, Product::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>(PRODUCT_KEY) as? Product
            }
            product?.let { value ->
                viewModel.product = value
            }
        }
        // Once removed, a recreated fragment finds no product in its arguments and keeps whatever
        // the view model already holds.
        arguments?.remove(PRODUCT_KEY)

        arguments?.getString(SELECTED_ORDER_KEY)?.let { order ->
            viewModel.selectedOrder = order
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        behavior.isFitToContents = false
        behavior.isDraggable = false
        // A peek height of 249 dp, converted to pixels for the current screen density.
        behavior.peekHeight =
            UIUtil.convertDpToPixel(context, 249f).toInt()

        return ComposeView(requireContext()).apply {
            setContent {
                // The trailing lambda lets the Compose content close the sheet without a
                // selection.
                ProductChapterOrderView(viewModel) {
                    dismiss()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppEvents.onScreenView(screenNameForAnalytics, screenTypeForAnalytics)
        initObservers()
        // Called after the observer is attached, so any order emitted in response is collected.
        viewModel.onFragmentVisible()
    }

    private fun initObservers() {
        viewModel.selectedOrderItem.onEach { order ->
            if (order.isNotEmpty()) {
                onSelectedChapterOrder(order)
            }
        }.launchIn(lifecycleScope)
    }

    private fun onSelectedChapterOrder(order: String) {
        // With no listener set, the choice is dropped but the sheet still closes. The listener is
        // a plain field and does not survive recreation.
        listener?.onSelectedChapterOrder(order)
        dismiss()
    }

    fun setListener(listener: ProductChapterOrderFragmentListener) {
        this.listener = listener
    }

    companion object {
        private const val PRODUCT_KEY = "product"
        private const val SELECTED_ORDER_KEY = "selectedOrder"

        /**
         * Puts the product and current order into the arguments that onCreate reads.
         */
        fun newInstance(product: Product, selectedOrder: String): ProductChapterOrderFragment {
            return ProductChapterOrderFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PRODUCT_KEY, product)
                    putString(SELECTED_ORDER_KEY, selectedOrder)
                }
            }
        }
    }

    interface ProductChapterOrderFragmentListener {
        fun onSelectedChapterOrder(order: String)
    }
}
