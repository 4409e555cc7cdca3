package br.com.brisatia.ubookapp.ui.product.details.views

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the [ViewModelStore] of the lazily resolved owner for
 * [by viewModels()][viewModels].
 */
class ViewModelsStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    () -> ViewModelStore {
    /**
     * Reading ownerDelegate.value here resolves the owner only when the store is first requested.
     */
    override operator fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
