/*
 * Holds sign-up form state. An init block seeds a flow with a StartSignUp whose four fields are
 * empty strings, and each update method writes one field. An acceptance flag starts false.
 */
package br.com.brisatia.ubookapp.ui.start.signup.viewmodel

import br.com.brisatia.ubookapp.model.StartSignUp
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.flow.MutableStateFlow

class StartSignUpViewModel : BaseViewModel() {

    val startSignUp: MutableStateFlow<StartSignUp?> by lazy { MutableStateFlow(null) }
    var acceptance: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override fun needLoadNewData(): Boolean { return true }

    /**
     * No remote fetch happens: once the base load step returns, the state is marked loaded at
     * once.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()
        remoteDataLoadState = LoadStateEnum.LOADED
    }

    init {
        val signUp = StartSignUp(
            nickname = "",
            username = "",
            password = "",
            passwordConfirm = ""
        )
        startSignUp.value = signUp
    }

    fun signUpNicknameUpdate(updated: String) {
        // The held StartSignUp is changed in place, not replaced; let skips the write while the
        // value is null.
        startSignUp.value?.let { it.nickname = updated }
    }

    fun signUpUsernameUpdate(updated: String) {
        startSignUp.value?.let { it.username = updated }
    }

    fun signUpPasswordUpdate(updated: String) {
        startSignUp.value?.let { it.password = updated }
    }

    fun signUpPasswordConfirmUpdate(updated: String) {
        startSignUp.value?.let { it.passwordConfirm = updated }
    }

    fun toggleAcceptance() {
        // Starts false, so the first call gives true and a second gives false again.
        acceptance.value = ! acceptance.value
    }

}
