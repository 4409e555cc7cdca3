/*
 * Supplies one BottomSheetMenuViewModel to Compose previews through PreviewParameterProvider. It
 * is built from a fixed config and a single item, so the menu can be rendered without real data.
 */
package br.com.brisatia.ubookapp.ui.bottomsheetmenu.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.enums.BottomSheetMenuItemTypeEnum
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuConfig
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.viewsmodels.BottomSheetMenuViewModel

internal class FakeViewModel : PreviewParameterProvider<BottomSheetMenuViewModel> {

    /**
     * The sequence has exactly one element, so a preview using this provider is drawn once. Its
     * only item has type TITLE, tag Item 1 and empty text.
     */
    override val values = sequenceOf(
        BottomSheetMenuViewModel.newInstance(
            config = BottomSheetMenuConfig(
                tag = "",
                menuTitle = "Test Title",
                cancelButtonTitle = "Cancel",
                height = 200f,
                screenNameForAnalytics = "",
                screenTypeForAnalytics = "",
                userData = null
            ),
            items = arrayListOf(
                BottomSheetMenuItem(
                    type = BottomSheetMenuItemTypeEnum.TITLE,
                    tag = "Item 1",
                    text = "",
                    buttonItems = null,
                    radioGroupItems = null,
                    switchItems = null
                )
            )
        )
    )
}
