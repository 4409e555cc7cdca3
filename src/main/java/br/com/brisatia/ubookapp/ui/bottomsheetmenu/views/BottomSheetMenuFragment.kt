/*
 * Shows a non-draggable bottom-sheet menu drawn with Compose. Its config and items travel as
 * Parcelable fragment arguments built by newInstance, and onCreate copies them into the view
 * model. Once the view exists, the fragment logs a screen view, starts collecting the view model's
 * selected item and tells the view model it is visible. Each non-null selection goes to the
 * optional listener given to setListener. The same listener is told when the sheet closes.
 */
package br.com.brisatia.ubookapp.ui.bottomsheetmenu.views

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.composables.BottomSheetMenuView
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuConfig
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.viewsmodels.BottomSheetMenuViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelableArrayList
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import br.com.brisatia.ubookapp.utils.UIUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.ArrayList

class BottomSheetMenuFragment : BottomSheetDialogFragment() {

    /** VIEW MODEL */

    private val viewModel: BottomSheetMenuViewModel by viewModels { viewModelFactory }

    /** LISTENER */

    interface BottomSheetMenuListener {
        fun onBottomSheetMenuItemSelected(config: BottomSheetMenuConfig, item: BottomSheetMenuItem)
        fun onBottomSheetMenuClosed(config: BottomSheetMenuConfig)
    }

    private var listener: BottomSheetMenuListener? = null

    /** BEHAVIOR */

    private val behavior by lazy {
        (dialog as BottomSheetDialog).behavior
    }

    /** THEME */

    override fun getTheme() = R.style.BottomSheetMenuStyle

    /** ANALYTICS */

    val screenNameForAnalytics
        get() = viewModel.config.screenNameForAnalytics

    val screenTypeForAnalytics
        get() = viewModel.config.screenTypeForAnalytics

    /** LIFECYCLE */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the arguments or the key are absent, the view model keeps its own config. Arguments
        // survive recreation, so they are copied in again each time.
        arguments?.let {
            it.parcelable<BottomSheetMenuConfig>(ARG_CONFIG)?.let { config ->
                viewModel.config = config
            }
        }
        arguments?.let {
            it.parcelableArrayList<BottomSheetMenuItem>(ARG_ITEMS)?.let { items ->
                viewModel.items.value = items
            }
        }
    }

    /**
     * The lazy behavior casts the dialog, which DialogFragment has already created by the time
     * onCreateView runs, so reading it here is in order.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        behavior.isFitToContents = true
        behavior.isDraggable = false
        // Height is in dp, and zero or below keeps the default peek height. For example, height
        // 200 on a screen with density 2.0 gives a peek height of 400 px.
        if (viewModel.config.height > 0) {
            behavior.peekHeight =
                UIUtil.convertDpToPixel(context, viewModel.config.height).toInt()
        }
        return ComposeView(requireContext()).apply {
            setContent {
                BottomSheetMenuView(
                    viewModel = viewModel,
                    onCloseClick = { dismiss() }
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppEvents.onScreenView(screenNameForAnalytics, screenTypeForAnalytics)
        initObservers()
        viewModel.onFragmentVisible()
    }

    /** OBSERVERS */

    private fun initObservers() {
        // Null emissions are skipped. Collection runs in the fragment's lifecycleScope, so it
        // stops when the fragment is destroyed, not when its view is.
        viewModel.selectedItem
            .onEach { item ->
                item?.let {
                    onSelectedItem(it)
                }
            }
            .launchIn(lifecycleScope)
    }

    /** MENU */

    private fun onSelectedItem(item: BottomSheetMenuItem) {
        // Only items with this tag close the sheet, and they do so before the listener hears of
        // them. Any other item leaves the menu open.
        if (item.tag == "aichat-buttons") {
            dismiss()
        }
        listener?.onBottomSheetMenuItemSelected(
            config = viewModel.config,
            item = item,
        )
    }

    /** CALLBACKS */

    fun setListener(listener: BottomSheetMenuListener) {
        this.listener = listener
    }

    override fun onDestroy() {
        // Closing is reported from both onDestroy and onDismiss, so one close can reach the
        // listener through each path.
        listener?.onBottomSheetMenuClosed(viewModel.config)
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        listener?.onBottomSheetMenuClosed(viewModel.config)
        super.onDismiss(dialog)
    }

    /** COMPANION */

    companion object {

        private const val ARG_CONFIG = "config"
        private const val ARG_ITEMS = "items"

        /**
         * Items must be Parcelable, and the ArrayList type is required by putParcelableArrayList.
         */
        fun newInstance(
            config: BottomSheetMenuConfig,
            items: ArrayList<BottomSheetMenuItem>,
        ): BottomSheetMenuFragment {
            val fragment = BottomSheetMenuFragment()
            val args = Bundle()
            args.putParcelable(ARG_CONFIG, config)
            args.putParcelableArrayList(ARG_ITEMS, items)
            fragment.arguments = args
            return fragment
        }
    }
}
