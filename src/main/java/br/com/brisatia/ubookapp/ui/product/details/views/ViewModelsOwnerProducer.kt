package br.com.brisatia.ubookapp.ui.product.details.views

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns a [ViewModelStoreOwner] to be used in look up of the `ViewModelStore`
 * and getting the default [androidx.lifecycle.ViewModelProvider.Factory] for
 * [by viewModels()][viewModels].
 */
class ViewModelsOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStoreOwner {
    /**
     * Calls ownerProducer each time it is invoked, so the owner is resolved when it is needed, not
     * when this is built.
     */
    override operator fun invoke(): ViewModelStoreOwner = ownerProducer()
}
