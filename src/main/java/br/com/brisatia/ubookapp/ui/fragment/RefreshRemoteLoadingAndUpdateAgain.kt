package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.enumerator.LoadStateEnum

/**
 * Same steps as refreshRemoteLoadingAndUpdate: spinner only during loading, then restart the
 * update.
 */
fun MyProductListBaseFragment.refreshRemoteLoadingAndUpdateAgain() {
    showRemoteLoadingView(syncRemoteDataLoadState == LoadStateEnum.LOADING)
    startBackgroundProductListUpdate()
}
