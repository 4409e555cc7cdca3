/*
 * Supplies one freshly built registration view model as a Compose preview parameter, so previews
 * can render against its state.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels.StartCompleteRegistrationViewModel

import kotlin.sequences.Sequence

/**
 * Provides the view model instance to the preview.
 */
class FakeViewModel : PreviewParameterProvider<StartCompleteRegistrationViewModel> {
    /**
     * The sequence is built once, when the provider is constructed, and holds exactly one
     * instance.
     */
    override val values: Sequence<StartCompleteRegistrationViewModel> =
        sequenceOf(StartCompleteRegistrationViewModel())
}
