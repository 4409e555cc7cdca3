package br.com.brisatia.ubookapp.ui.product.details.views

import androidx.fragment.app.Fragment

/**
 * Returns the [Fragment] itself to be used as the owner for [by viewModels()][viewModels].
 */
class ViewModelsFragmentProducer(private val thisViewModels: Fragment) : () -> Fragment {
    /**
     * Always returns the same fragment that was passed in, so it owns its own ViewModels.
     */
    override operator fun invoke() = thisViewModels
}
