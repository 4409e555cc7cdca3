package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.enumerator.LoadStateEnum

/**
 * Does nothing while listData is null; an empty list shows the empty view.
 */
fun MyProductListBaseFragment.showLoadedMyProducts() {
    listData?.also {
        if (it.isNotEmpty()) {
            showContentView()
        } else {
            showEmptyMyProductListView()
        }
        showRemoteLoadingView(syncRemoteDataLoadState == LoadStateEnum.LOADING)
        startBackgroundProductListUpdate()
    }
}
