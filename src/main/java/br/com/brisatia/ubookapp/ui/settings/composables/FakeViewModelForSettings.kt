/*
 * Supplies Compose previews with exactly one SettingsViewModel, built by
 * createPreviewSettingsViewModel, as the only parameter value.
 */
package br.com.brisatia.ubookapp.ui.settings.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import br.com.brisatia.ubookapp.ui.settings.viewmodels.SettingsViewModel

class FakeViewModelForSettings : PreviewParameterProvider<SettingsViewModel> {

    override val values: Sequence<SettingsViewModel> = sequenceOf(
        createPreviewSettingsViewModel(),
    )
}
