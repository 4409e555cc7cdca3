/*
 * Supplies one newly constructed CustomerSupportViewModel to Compose previews that ask for it as a
 * preview parameter.
 */
package br.com.brisatia.ubookapp.ui.customersupport.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import br.com.brisatia.ubookapp.ui.customersupport.viewmodels.CustomerSupportViewModel

class FakeViewModel: PreviewParameterProvider<CustomerSupportViewModel> {
    override val values = sequenceOf(
        CustomerSupportViewModel()
    )
}
