/*
 * Base view model that gates remote loading through remoteDataLoadState and an optional time-based
 * cache. A visible fragment triggers onFragmentVisible, which runs validateLoadData: validateCache
 * may expire the cache and reset the state, and then loadData calls the subclass's onLoadNewData.
 * Coroutines launched from it run on the main thread and are cancelled in onCleared.
 */
package br.com.brisatia.ubookapp.ui.base.viewmodels

import androidx.lifecycle.ViewModel

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.time.DateTime
import com.brisatia.enumerator.LoadStateEnum

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import kotlin.coroutines.CoroutineContext

open class BaseViewModel : ViewModel(), CoroutineScope {

    /**
     * Epoch milliseconds of the last cache stamp; a value of 0 or less means unset, and
     * validateCache seeds it with the current time.
     */
    var lastCacheUpdate: Long = 0L

    private val job = SupervisorJob()

    /**
     * Coroutines launched from this scope run on the main thread and are cancelled when the view
     * model is cleared.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }

    var CLASS_NAME = javaClass.simpleName
    /**
     * Only NOT_LOADED lets loadData start a load. This class sets LOADING itself but never moves
     * out of it, so subclasses must update the state when their load ends.
     */
    var remoteDataLoadState: LoadStateEnum = LoadStateEnum.NOT_LOADED

    fun isLoading(): Boolean {
        return remoteDataLoadState == LoadStateEnum.LOADING
    }

    protected open fun hasCache(): Boolean {
        return false
    }

    protected open fun cacheExpireInterval(): Long {
        return 0
    }

    protected open fun needLoadNewData(): Boolean {
        return false
    }

    protected open fun onLoadNewData() {
        // Override method to subclass
    }

    protected open fun onCacheExpired() {
        LoggerUtil.debugFromClass(
            CLASS_NAME,
            "onCacheExpired",
            "Cache has expired"
        )

        // If a load is in flight, the state is left as LOADING so that loadData does not start a
        // second one.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
        }

        // Override method to subclass
    }

    /**
     * Does nothing unless needLoadNewData is true and the state is NOT_LOADED. The state is
     * switched to LOADING before onLoadNewData runs, so a repeated call is ignored.
     */
    protected fun loadData() {
        if (!needLoadNewData()) {
            return
        }

        if (remoteDataLoadState != LoadStateEnum.NOT_LOADED) {
            return
        }

        remoteDataLoadState = LoadStateEnum.LOADING

        onLoadNewData()
    }

    protected open fun validateLoadData() {
        validateCache()
        loadData()
    }

    open fun onFragmentVisible() {
        LoggerUtil.debugFromClass(
            CLASS_NAME,
            "onFragmentVisible"
        )

        validateLoadData()
    }

    open fun onFragmentNotVisible() {
        LoggerUtil.debugFromClass(
            CLASS_NAME,
            "onFragmentNotVisible"
        )
    }

    /**
     * For example, with an interval of 60000, the first call stamps time T. A call at T+59999 does
     * nothing. A call at T+60000 restamps and calls onCacheExpired. With the default interval of
     * 0, every call expires.
     */
    protected fun validateCache() {
        if (hasCache()) {
            var lastUpdate = lastCacheUpdate

            if (lastUpdate <= 0) {
                lastUpdate = DateTime.getCurrentDateTime().time
            }

            lastCacheUpdate = lastUpdate

            val now = DateTime.getCurrentDateTime()

            // Check limit and clear cache if needed
            if (now.time >= (lastCacheUpdate + cacheExpireInterval())) {
                lastCacheUpdate = DateTime.getCurrentDateTime().time

                onCacheExpired()
            }
        }
    }
}
