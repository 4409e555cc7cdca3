package br.com.brisatia.ubookapp.ui.fragment

import android.view.View

import kotlinx.coroutines.CoroutineScope

open class BaseFragmentInTab : BaseFragment(), CoroutineScope {

    // Does nothing by default; subclasses may override
    open fun putWrapContentHeight(isWrapContent: Boolean, view: View) {
    }


}
