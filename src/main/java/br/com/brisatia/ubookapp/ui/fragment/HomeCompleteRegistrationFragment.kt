/*
 * Lets the user add an email address to their account, or skip that step, before entering the main
 * screen. The confirm button and the keyboard action on the email field both run doUpdate.
 * doUpdate sends the email to CustomerSystemService off the main thread, then goes back to the
 * main thread to close the progress dialog and either navigate or show an error. Back press asks
 * for confirmation, then logs out and returns to the home screen.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.View
import android.widget.Button
import android.widget.EditText
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeCompleteRegistrationFragment : BaseFragment() {
    private var btConfirm: Button? = null
    private var btSkip: Button? = null
    private var edEmail: EditText? = null

    companion object {
        @JvmStatic
        fun newInstance() = HomeCompleteRegistrationFragment()
    }

    override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setActivityStatusBarColor(activity, R.color.homeBackground)

        btConfirm = view.findViewById<View>(R.id.btConfirm) as Button
        btConfirm?.setOnClickListener { doUpdate() }

        edEmail = view.findViewById<View>(R.id.edEmail) as EditText
        // Returning true consumes the keyboard action, so pressing the action key only triggers
        // the update.
        edEmail?.setOnEditorActionListener { _, _, _ ->
            doUpdate()
            true
        }

        btSkip = view.findViewById(R.id.btSkip)
        btSkip?.setOnClickListener {
            // The skip choice is stored before navigating, so it is saved even though the user
            // leaves this screen at once.
            SharedDataHelper.setUpdateEmailSkip(true)

            AppUtil.goToMainActivity(context)
        }

        UIUtil.setCursorDrawableColor(edEmail, Kite.color.get(Application.instance.appData.currentTheme.cursorColorForHome))
    }

    private fun doUpdate() {
        UIUtil.hideKeyboard(activity)

        // The non-null assertion relies on createAll having bound edEmail before any click or key
        // action can reach here.
        val email = edEmail!!.text.toString()

        UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_progress_processing))

        // The service call runs on the IO dispatcher, and every UI call waits for the withContext
        // block on Main.
        launch(Dispatchers.IO) {
            val data = CustomerSystemService.updateEmail(email, true, CustomerHelper.getToken(), true)

            withContext(Dispatchers.Main) {
                if (data.response.success) {
                    AppEvents.onUpdateEmail()

                    UIUtil.hideProgressDialog()

                    AppUtil.goToMainActivity(context)
                } else {
                    // On failure the user stays on this screen and can edit the email and try
                    // again.
                    val message = ResponseUtils.getResponseMessage(data.response)

                    UIUtil.hideProgressDialog()

                    UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), message, {})
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // The first lambda runs only on the confirming choice, and the empty second lambda makes
        // cancel just close the alert.
        UIUtil.showDoubleChoiceAlert(context, Kite.string.get(R.string.dialog_exit_from_complete_register), Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_ok_button), Kite.string.get(R.string.cancel), {
            UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_progress_processing))

            launch(Dispatchers.IO) {
                val data = CustomerSystemService.logout(CustomerHelper.getToken(), true)

                withContext(Dispatchers.Main) {
                    // Both branches close the dialog and go home, so a failed logout still leaves
                    // this screen.
                    if (data.response.success) {
                        UIUtil.hideProgressDialog()

                        AppUtil.goToHomeActivity(context)
                    } else {
                        UIUtil.hideProgressDialog()

                        AppUtil.goToHomeActivity(context)
                    }
                }
            }
        }, {})

        return false
    }

    override fun getScreenNameForAnalytics() = "Home - Completar Cadastro"

    override fun getFragmentLayout() = R.layout.fragment_home_complete_registration
}
