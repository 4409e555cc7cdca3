/*
 * Holds the bottom sheet menu's config and rows. Each tap changes the tapped row's sub-items and
 * is then followed by one emission of that row on selectedItem. Rows are changed in place, not
 * replaced, so items does not emit for a tap; whoever needs the new switch or radio state reads it
 * from the emitted row.
 */
package br.com.brisatia.ubookapp.ui.bottomsheetmenu.viewsmodels

import br.com.brisatia.ubookapp.enums.BottomSheetMenuItemTypeEnum
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuConfig
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuItem
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * State of the bottom sheet menu: its config, its rows and the row last chosen. The fragment
 * fills config and items from its arguments; the sheet reports each tap through setSelectedIndex,
 * and the fragment hands selectedItem on to its listener, which reads the switch and radio states
 * from the item itself.
 */
class BottomSheetMenuViewModel : BaseViewModel() {

    /**
     * Replaced by the fragment's arguments; this empty config only stands until then.
     */
    var config = BottomSheetMenuConfig(
        tag = "",
        menuTitle = "",
        cancelButtonTitle = "",
        height = 0f,
        screenNameForAnalytics = "",
        screenTypeForAnalytics = "",
        userData = null
    )

    /**
     * Starts empty. setSelectedIndex looks up the row to report in this list by index.
     */
    val items = MutableStateFlow<ArrayList<BottomSheetMenuItem>>(arrayListOf())

    /**
     * One emission per tap. A shared flow rather than a state flow, so tapping the same row twice
     * is reported twice: the row object is the same, only its sub-item states changed in place.
     */
    val selectedItem = MutableSharedFlow<BottomSheetMenuItem?>(extraBufferCapacity = 1)

    /**
     * Records the tap on sub-item [subIndex] of row [item] (at [index] in items) before reporting
     * the row: a switch flips, a radio option becomes the only selected one of its group, and a
     * button changes nothing.
     */
    fun setSelectedIndex(index: Int, item: BottomSheetMenuItem, subIndex: Int) {
        when (item.type) {
            BottomSheetMenuItemTypeEnum.SWITCH -> {
                // A subIndex out of range is ignored, and so is a row with no switch items; the
                // row is still reported afterwards.
                item.switchItems?.getOrNull(subIndex)?.let { it.enabled = !it.enabled }
            }
            BottomSheetMenuItemTypeEnum.RADIO_GROUP -> {
                // Every option in the group is rewritten, so a subIndex outside the group leaves
                // none selected. For example, subIndex 2 in a group of two clears both options.
                item.radioGroupItems?.forEachIndexed { j, radioItem ->
                    radioItem.selected = j == subIndex
                }
            }
            else -> {}
        }
        // Prefers the row held in items at index, and falls back to the passed item when index is
        // out of range. tryEmit never suspends; when no one is collecting, the value is not kept.
        selectedItem.tryEmit(items.value.getOrNull(index) ?: item)
    }

    companion object {
        /**
         * A view model already holding [config] and [items], for previews.
         */
        fun newInstance(
            config: BottomSheetMenuConfig,
            items: ArrayList<BottomSheetMenuItem>
        ): BottomSheetMenuViewModel {
            val viewModel = BottomSheetMenuViewModel()
            viewModel.config = config
            viewModel.items.value = items
            return viewModel
        }
    }
}
