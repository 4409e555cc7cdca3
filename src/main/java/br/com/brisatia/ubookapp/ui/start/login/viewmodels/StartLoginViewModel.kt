/*
 * Keeps the login form's username and password in a state flow, seeded in init with two empty
 * strings and edited in place by the update methods. needLoadNewData always returns true, and
 * onLoadNewData marks remote loading as LOADED after the base call.
 */
package br.com.brisatia.ubookapp.ui.start.login.viewmodels

import br.com.brisatia.ubookapp.model.StartLogin
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.flow.MutableStateFlow

class StartLoginViewModel : BaseViewModel() {

    val startLogin by lazy {
        MutableStateFlow<StartLogin?>(null)
    }

    init {
        startLogin.value = StartLogin("", "")
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        remoteDataLoadState = LoadStateEnum.LOADED
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    fun loginUsernameUpdate(updated: String) {
        // Changes the held object in place without assigning value, so collectors of the flow get
        // no new emission for these edits.
        startLogin.value?.apply {
            this.username = updated
        }
    }

    fun loginPasswordUpdate(updated: String) {
        startLogin.value?.apply {
            this.password = updated
        }
    }
}
