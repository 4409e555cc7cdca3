package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.enumerator.LoadStateEnum

/**
 * Shows the remote spinner only while the sync is loading, then restarts the background update.
 */
fun MyProductListBaseFragment.refreshRemoteLoadingAndUpdate() {
    showRemoteLoadingView(syncRemoteDataLoadState == LoadStateEnum.LOADING)
    startBackgroundProductListUpdate()
}
