/*
 * Decides when a view model fetches remote data and when its cached copy expires, through
 * overridable hooks that default to no-ops or false. onFragmentVisible runs validateCache before
 * loadData, so an expiry that resets remoteDataLoadState to NOT_LOADED feeds straight into the
 * load check. This class sets only LOADING and NOT_LOADED; LOADED is set by other code.
 */
package br.com.brisatia.ubookapp.ui.common.viewmodels

import androidx.lifecycle.ViewModel

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.time.DateTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

open class BaseViewModel: ViewModel(), CoroutineScope {

    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    var CLASS_NAME: String = this::class.java.simpleName

    var remoteDataLoadState: LoadStateEnum = LoadStateEnum.NOT_LOADED

    val isRemoteDataLoading: Boolean
        get() = remoteDataLoadState == LoadStateEnum.LOADING

    open fun onFragmentVisible() {
        LoggerUtil.debugFromClass(CLASS_NAME, "onFragmentVisible", null)

        validateLoadData()
    }

    protected open fun onLoadNewData() { }

    protected open fun onDataIsAlreadyLoaded() { }

    protected open fun needLoadNewData(): Boolean { return false }

    protected open fun canReloadData(): Boolean { return false }

    protected fun loadData() {
        if(!needLoadNewData()) return

        if(remoteDataLoadState == LoadStateEnum.LOADED) {
            onDataIsAlreadyLoaded()
        }

        val canReloadData = canReloadData()

        // With reload allowed, any state but LOADING starts a load; without it, only NOT_LOADED
        // does. E.g. canReloadData false and state LOADED: onDataIsAlreadyLoaded runs and nothing
        // is fetched.
        if(
            ((canReloadData && remoteDataLoadState != LoadStateEnum.LOADING) ||
                    (!canReloadData && remoteDataLoadState == LoadStateEnum.NOT_LOADED)
                    )
        ) {
            remoteDataLoadState = LoadStateEnum.LOADING

            onLoadNewData()
        }
    }

    open fun onFragmentNotVisible() {
        LoggerUtil.debugFromClass(CLASS_NAME, "onFragmentNotVisible", null)
    }

    protected open fun validateLoadData() {
        validateCache()

        loadData()
    }

    protected open fun onCacheExpired() {
        LoggerUtil.debugFromClass(CLASS_NAME, "onCacheExpired", "Cache has expired")

        // An in-flight load stays LOADING, so an expiry cannot start a second fetch.
        if(remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
        }
    }

    protected open fun hasCache(): Boolean { return false }

    protected open fun cacheExpireInterval() = 0L

    var lastCacheUpdate = 0L

    protected fun validateCache() {
        if(!hasCache()) return

        if(lastCacheUpdate <= 0L) {
            lastCacheUpdate = DateTime.getCurrentDateTime().time
        }

        // E.g. a 60000 ms interval stamped at t expires on the first check at or after t+60000 and
        // restarts the window; the default interval of 0 expires on every check.
        if(DateTime.getCurrentDateTime().time >= lastCacheUpdate + cacheExpireInterval()) {
            lastCacheUpdate = DateTime.getCurrentDateTime().time

            onCacheExpired()
        }
    }
}
