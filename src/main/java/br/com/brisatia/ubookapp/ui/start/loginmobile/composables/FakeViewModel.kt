/*
 * Supplies Compose previews with one StartLoginMobileViewModel made by its no-argument
 * constructor, so the preview parameter sequence has a single value.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel

class FakeViewModel : PreviewParameterProvider<StartLoginMobileViewModel> {
    override val values: Sequence<StartLoginMobileViewModel> = sequenceOf(
        StartLoginMobileViewModel()
    )
}
