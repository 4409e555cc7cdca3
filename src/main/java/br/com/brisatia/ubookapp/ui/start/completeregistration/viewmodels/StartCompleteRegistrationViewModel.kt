/*
 * Keeps the email entered while completing registration in a state flow and marks its remote data
 * as loaded without fetching anything.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels

import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel

import com.brisatia.enumerator.LoadStateEnum

import kotlinx.coroutines.flow.MutableStateFlow

class StartCompleteRegistrationViewModel: BaseViewModel() {
    /**
     * Holds null until emailUpdate writes the first value.
     */
    val email: MutableStateFlow<String?> by lazy { MutableStateFlow(null) }

    fun emailUpdate(updated: String) {
        email.value = updated
    }

    override fun onLoadNewData(){
        super.onLoadNewData()
        // Assigned after the base call, so the load state ends as LOADED whatever the base step
        // set.
        remoteDataLoadState = LoadStateEnum.LOADED
    }

    override fun needLoadNewData(): Boolean {
        return true
    }
}
