/*
 * Supplies Compose previews with a single default-constructed AccountProfileViewModel, so each
 * preview using this provider renders exactly once.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel

import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

class FakeViewModel : PreviewParameterProvider<AccountProfileViewModel> {
    override val values: Sequence<AccountProfileViewModel> = sequenceOf(AccountProfileViewModel())
}
