package br.com.brisatia.ubookapp.extensions

import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.ui.common.viewmodels.ViewModelFactory

/**
 * Shortcut function to create a [ViewModelFactory] for a particular fragment, for callers that pass
 * the fragment in; Fragment.getViewModelFactory() in FragmentExtensions is the receiver form.
 */
fun getViewModelFactory(context: Fragment): ViewModelFactory = ViewModelFactory(context)
