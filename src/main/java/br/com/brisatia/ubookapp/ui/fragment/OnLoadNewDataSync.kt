package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.MyProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * On Load new data - SYNC
 */
suspend fun MyProductListBaseFragment.onLoadNewDataSync() {
    // Fills the list from the local database, syncing the remote list once first when no sync has
    // started yet.
    LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData", "Carregando dados locais...")

    Utils.sleep(1000)

    var needLoadInformations = true

    if (loadRemoteDataOnStart()) {
        loadDataFromLocalDatabase(false)

        withContext(Dispatchers.Main) {
            loadNewDataFirstLoad()
        }

    } else {
        // Only the first call without a remote load on start reads local data; later calls sync.
        if (isFirstTimeLoadRemoteData) {
            isFirstTimeLoadRemoteData = false

            loadDataFromLocalDatabase(true)
            needLoadInformations = false
        }
    }

    if (needLoadInformations) {
        // A sync that is loading or loaded is never restarted; this call only waits for it, then
        // reloads the local rows.
        if (syncRemoteDataLoadState != LoadStateEnum.NOT_LOADED) {
            if (syncRemoteDataLoadState == LoadStateEnum.LOADING) {
                withContext(Dispatchers.Main) {
                    waitForRemoteSync()
                }
            }

            loadDataFromLocalDatabase(true)
        } else {
            LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData", "Carregando dados remotos...")
            // Marked LOADING before the remote call so that overlapping calls take the waiting
            // path instead of syncing again.
            syncRemoteDataLoadState = LoadStateEnum.LOADING

            withContext(Dispatchers.Main) {
                loadNewDataRemote()
            }

            val getListResponse = MyProductSystemService.updateList(myProductListId)
            // A failed update is only logged: the state still becomes LOADED and the local data is
            // shown anyway.
            if (!getListResponse.response.success) {
                LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData", "Error while get list from remote")
            }

            syncRemoteDataLoadState = LoadStateEnum.LOADED

            loadDataFromLocalDatabase(true)
        }
    } else {
        loadDataFromLocalDatabase(true)
    }
}
