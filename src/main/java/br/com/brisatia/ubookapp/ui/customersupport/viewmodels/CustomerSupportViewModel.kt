/*
 * Holds the customer support form as state flows and sends it. The screen writes email, category,
 * subject and message into the flows, and sendForm reads their current values on the IO
 * dispatcher, adds device data from the given context and calls CustomerSystemService. It then
 * switches to the main dispatcher to show a success dialog, which is given the caller's callback,
 * or an error dialog. Each data load also sets whether the toolbar back button shows.
 */
package br.com.brisatia.ubookapp.ui.customersupport.viewmodels

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class CustomerSupportViewModel : BaseViewModel() {
    /**
     * Starts as true until onLoadNewData replaces it with the environment's setting.
     */
    val showToolbarBackButton: MutableStateFlow<Boolean> by lazy { MutableStateFlow(true) }
    val toolbarTitle: MutableStateFlow<String> by lazy { MutableStateFlow("") }
    /**
     * This field and the three form fields below start empty and are read when the coroutine
     * builds the request.
     */
    val email: MutableStateFlow<String> by lazy { MutableStateFlow("") }
    val selectedCategory: MutableStateFlow<String> by lazy { MutableStateFlow("") }
    val subject: MutableStateFlow<String> by lazy { MutableStateFlow("") }
    val message: MutableStateFlow<String> by lazy { MutableStateFlow("") }

    override fun onLoadNewData() {
        // The base load runs first, and then the back button flag is set.
        super.onLoadNewData()
        showToolbarBackButton.value = EnvironmentUtil.showCustomerSupportBackButton()
    }

    fun sendForm(context: Context, onSendSuccess: () -> Unit) {

        // The device data lookup and the network call both run on the IO dispatcher.
        launch(Dispatchers.IO) {
            val deviceData = Utils.getDeviceData(context)

            val response = CustomerSystemService.sendSupport(
                email.value,
                subject.value,
                message.value,
                deviceData,
                selectedCategory.value
            )

            // Dialogs are shown from the main dispatcher, so handling of the result switches back
            // to it.
            withContext(Dispatchers.Main) {
                if (response.response.success) {
                    UIUtil.showSuccessDialog(
                        context,
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_sent_form_data),
                        false
                    ) {
                        // The callback is given to the success dialog as its action, and the
                        // failure path never calls it.
                        onSendSuccess()
                    }
                    Logger.d("[CustomerSupportViewModel : sendForm] Form successfully sent")
                } else {
                    // On failure, the message that ResponseUtils takes from the response is shown
                    // under the same dialog title.
                    val responseMessage = ResponseUtils.getResponseMessage(response.response)
                    UIUtil.showErrorDialog(
                        context = context,
                        title =Kite.string.get(R.string.dialog_title),
                        message = responseMessage
                    )
                    Logger.d("[CustomerSupportViewModel : sendForm] Failed to send form")
                }
            }
        }
    }

    /**
     * This method and needLoadNewData both return true every time they are called.
     */
    override fun canReloadData(): Boolean {
        return true
    }

    override fun needLoadNewData(): Boolean {
        return true
    }
}
