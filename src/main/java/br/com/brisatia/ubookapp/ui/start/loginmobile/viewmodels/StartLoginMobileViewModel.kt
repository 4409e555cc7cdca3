/*
 * Holds the phone-login screen state as state flows: area code, number, activation code, which
 * step container is shown, two timer texts and a timer-visibility flag. Each flow starts null and
 * is reset to an empty string or true in init. The update and toggle methods then overwrite or
 * invert the current values.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels

import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.flow.MutableStateFlow

class StartLoginMobileViewModel : BaseViewModel() {

   val loginPhoneDDD: MutableStateFlow<String?> by lazy {
      MutableStateFlow(null)
   }

   val loginPhoneNumber: MutableStateFlow<String?> by lazy {
      MutableStateFlow(null)
   }

   val activationCode: MutableStateFlow<String?> by lazy {
      MutableStateFlow(null)
   }

   val containerStepOne: MutableStateFlow<Boolean?> by lazy {
      MutableStateFlow(null)
   }

   val fullTimeUntilSmsReach: MutableStateFlow<String?> by lazy {
      MutableStateFlow(null)
   }

   val timeUntilSmsReach: MutableStateFlow<String?> by lazy {
      MutableStateFlow(null)
   }

   val showTime: MutableStateFlow<Boolean?> by lazy {
      MutableStateFlow(null)
   }

   /**
    * Replaces the lazy null starting values so collectors see empty text and step one shown. The
    * toggles need the Boolean flows to be non-null here, because they negate with !!.
    */
   init {
      loginPhoneDDD.value = ""

      loginPhoneNumber.value = ""

      activationCode.value = ""

      containerStepOne.value = true

      fullTimeUntilSmsReach.value = ""

      timeUntilSmsReach.value = ""

      showTime.value = true
   }

   override fun needLoadNewData(): Boolean {
      return true
   }

   /**
    * Sets LOADED right after the base call without fetching anything itself, so the screen's state
    * comes from init and the update methods.
    */
   override fun onLoadNewData() {
      super.onLoadNewData()

      remoteDataLoadState = LoadStateEnum.LOADED
   }

   fun dddUpdate(updated: String) {
      loginPhoneDDD.value = updated
   }

   fun cellPhoneUpdate(updated: String) {
      loginPhoneNumber.value = updated
   }

   fun activationCodeUpdate(updated: String) {
      activationCode.value = updated
   }

   fun toggleContainer() {
      // true means step one is shown, so one call switches to the other container and a second
      // call switches back.
      containerStepOne.value = !containerStepOne.value!!
   }

   fun toggleShowTime() {
      showTime.value = !showTime.value!!
   }
}
