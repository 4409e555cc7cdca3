/*
 * Hosts the Compose settings screen and routes each of its callbacks to an action: opening a web
 * page, activity or store listing, recovering purchases, clearing storage, or changing a player
 * option. SettingsScreen reads state from SettingsViewModel. The fragment calls refreshState when
 * the view is created and onFragmentVisible when it becomes visible. The forward, rewind and speed
 * dialogs turn the chosen row into a number and pass it to the ViewModel. Purchase recovery spans
 * two steps: a click stores a random tag and starts a background service, then the event-bus
 * handler shows the result only for a finished event that matches that tag.
 */
package br.com.brisatia.ubookapp.ui.settings.views

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.PlayerDialogFragment
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.settings.composables.SettingsScreen
import br.com.brisatia.ubookapp.ui.settings.viewmodels.SettingsViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.MarketplaceHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Settings screen (Compose).
 * The ViewModel exposes StateFlow, Compose uses collectAsState().
 */
class SettingsFragment : BaseFragment() {

    /**
     * Returns 0 because onCreateView builds the view in code as a ComposeView instead of inflating
     * a layout resource.
     */
    override fun getFragmentLayout(): Int = 0

    override fun getScreenNameForAnalytics(): String = "Configurações"

    override fun hasToolbarLogo(): Boolean = false

    /**
     * Opts into event-bus registration so that onEventProcessIAPPurchasesFinished can receive
     * purchase-recovery results.
     */
    override fun registerForEventBus(): Boolean = true

    // =========================================================================
    // COMPANION
    // =========================================================================

    companion object {
        fun newInstance(): SettingsFragment = SettingsFragment()
    }

    // =========================================================================
    // PROPERTIES
    // =========================================================================

    internal val viewModel: SettingsViewModel by viewModels { viewModelFactory }

    /**
     * Holds the tag of the latest recovery request. Its starting value "0" stays until the first
     * retrieve click replaces it with a random string.
     */
    private var processIABPurchasesFinishedTag: String = "0"

    // =========================================================================
    // UI
    // =========================================================================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Sets the container background colour of the current app theme on the ComposeView
            // itself.
            setBackgroundColor(
                Kite.color.get(Application.instance.appData.currentTheme.containerBackgroundColor)
            )
            setContent {
                AppCompatTheme {
                    // collectAsState turns the ViewModel's StateFlow into Compose state, so the
                    // back button appears or disappears whenever that flow emits.
                    val showBackButton by viewModel.showBackButton.collectAsState()
                    // Each callback is wrapped in a lambda that calls a private method of this
                    // fragment, so the composable never touches the activity or the dialogs
                    // directly.
                    SettingsScreen(
                        viewModel = viewModel,
                        showBackButton = showBackButton,
                        onBackPressed = { requireActivity().onBackPressedDispatcher.onBackPressed() },
                        onSubscriptionDetailsClick = { onSubscriptionDetailsClick() },
                        onUseVoucherClick = { onUseVoucherClick() },
                        onRetrieveGooglePurchasesClick = { onRetrieveGooglePurchasesClick() },
                        onManageGoogleSubscriptionsClick = { onManageGoogleSubscriptionsClick() },
                        onHelpClick = { onHelpClick() },
                        onStorageCleanClick = { onStorageCleanClick() },
                        onForwardTimeClick = { showForwardTimeDialog() },
                        onRewindTimeClick = { showRewindTimeDialog() },
                        onSpeedClick = { showSpeedDialog() }
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks the ViewModel to reload its state each time the view is created, including after
        // the view is recreated.
        viewModel.refreshState()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // Forwards the base class visibility hook so the ViewModel can update its state whenever
        // the screen is shown again.
        viewModel.onFragmentVisible()
    }

    // =========================================================================
    // BACK
    // =========================================================================

    override fun onBackPressed(): Boolean {
        // Returning true marks the back press as consumed after the fragment dismisses itself.
        UIUtil.dismissCheckingParent(this)
        return true
    }

    // =========================================================================
    // ACTIONS
    // =========================================================================

    private fun onSubscriptionDetailsClick() {
        // Opens the subscription details page on the marketplace backend as a POST request. It
        // passes two pairs of reference action and screen values that tag the origin as this
        // settings screen.
        PopupWebSystemService.openURL(
            context,
            MarketplaceHelper.getMarketplaceUrl() + "/backend/viewSubscriptionDetails",
            PopupWebMethodType.POST, null,
            ReferenceAction("settings", "configurações"),
            ReferenceScreen("settings", "Configurações"),
            ReferenceAction("settings", "pricing-page"),
            ReferenceScreen("settings", "Configurações"), null
        )
    }

    private fun onUseVoucherClick() {
        startActivity(Intent(activity, VoucherActivity::class.java))
    }

    private fun onRetrieveGooglePurchasesClick() {
        // Shows a progress dialog first, so the user sees the request is running. The dialog is
        // hidden only by the event handler below.
        UIUtil.showProgressDialog(requireActivity())
        // A new 8-character tag is made for each request and passed to the service. A finished
        // event from an older or unrelated run then fails the tag check and is ignored.
        processIABPurchasesFinishedTag = UIUtil.randomString(8)
        AppUtil.startProcessIABPurchasesBackgroundService(
            activity,
            processIABPurchasesFinishedTag,
            true
        )
    }

    private fun onManageGoogleSubscriptionsClick() {
        try {
            val uri =
                Uri.parse("market://details?id=${requireActivity().packageName}")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (_: Exception) {
        }
    }

    private fun onHelpClick() {
        AppUtil.goToCustomerSupportActivity(
            context,
            Kite.string.get(
                R.string.send_an_issue
            ),
            Kite.string.get(
                R.string.customer_support_category_list_technical_problems
            )
        )
    }

    // =========================================================================
    // DIALOGS
    // =========================================================================

    private fun showForwardTimeDialog() {
        // The labels are copied into an ArrayList so the same list goes to the dialog and is
        // indexed by the listener.
        val options = ArrayList(
            Kite.stringArray.get(
                R.array.forwardRewindOptions
            ).toList()
        )
        val dialog = PlayerDialogFragment.newInstance(
            PlayerDialogEnum.SKIP_REWIND,
            Kite.string.get(
                R.string.dialog_fragment_forward
            ),
            options
        )
        dialog.setListener(object : PlayerDialogFragment.DialogListerner {
            override fun onItemClick(position: Int) {
                // A label that parses as an integer, such as "15", gives 15 seconds. A label that
                // does not parse falls back to 30 seconds.
                val secs = options[position].toIntOrNull() ?: 30
                viewModel.setForwardTimeSeconds(secs)
            }
        })
        // Each dialog uses its own tag in the child fragment manager, so forward, rewind and speed
        // dialogs do not share a tag.
        dialog.show(childFragmentManager, "settingsForwardDialog")
    }

    private fun showRewindTimeDialog() {
        val options = ArrayList(
            Kite.stringArray.get(
                R.array.forwardRewindOptions
            ).toList()
        )
        val dialog = PlayerDialogFragment.newInstance(
            PlayerDialogEnum.SKIP_REWIND,
            Kite.string.get(
                R.string.dialog_fragment_rewind
            ),
            options
        )
        dialog.setListener(object : PlayerDialogFragment.DialogListerner {
            override fun onItemClick(position: Int) {
                // Same parsing and 30-second fallback as the forward dialog, but the result is
                // stored as the rewind time.
                val secs = options[position].toIntOrNull() ?: 30
                viewModel.setRewindTimeSeconds(secs)
            }
        })
        dialog.show(childFragmentManager, "settingsRewindDialog")
    }

    private fun showSpeedDialog() {
        val displayValues =
            Kite.stringArray.get(R.array.playback_speed_options).toList()
        // speedValues is read by the same row position as the displayed labels, so both arrays
        // must list their entries in the same order.
        val speedValues = Kite.stringArray.get(R.array.speedOptionsValues).toList()
        val options = ArrayList(displayValues)
        val dialog = PlayerDialogFragment.newInstance(
            PlayerDialogEnum.PLAYBACK_SPEED,
            Kite.string.get(
                R.string.dialog_speed
            ),
            options
        )
        dialog.setListener(object : PlayerDialogFragment.DialogListerner {
            override fun onItemClick(position: Int) {
                // Removes an "f" suffix before parsing, so a value such as "1.5f" becomes 1.5. A
                // position past the end of speedValues falls back to "1".
                val speedStr = speedValues.getOrNull(position)?.replace("f", "") ?: "1"
                val speed = speedStr.toFloatOrNull() ?: 1f
                // The speed is stored through the ViewModel and also applied to the player
                // straight away.
                viewModel.setPlaybackSpeed(speed)
                PlayerUtil.changePlaybackSpeed(speed)
            }
        })
        dialog.show(childFragmentManager, "settingsSpeedDialog")
    }

    // =========================================================================
    // STORAGE
    // =========================================================================

    private fun onStorageCleanClick() {
        // The trailing lambda holds the cleanup run for the confirm choice. The other arguments
        // are the message, title and the yes and no button labels.
        UIUtil.showDoubleChoiceAlert(
            requireActivity(),
            Kite.string.get(
                R.string.settings_storage_clean_dialog
            ),
            Kite.string.get(
                R.string.settings_storage_title
            ),
            Kite.string.get(
                R.string.dialog_yes_button
            ),
            Kite.string.get(
                R.string.dialog_no_button
            ),
            {
                UIUtil.showProgressDialog(requireActivity())
                // The file deletion runs on the IO dispatcher so the main thread is not blocked
                // while files are removed.
                launch(Dispatchers.IO) {
                    AppUtil.removeAllFiles()
                    // Switches back to Main before touching any dialog, because the progress and
                    // success dialogs are UI work.
                    withContext(Dispatchers.Main) {
                        UIUtil.hideProgressDialog()
                        UIUtil.showSuccessDialog(
                            requireActivity(),
                            Kite.string.get(
                                R.string.settings_storage_title
                            ),
                            Kite.string.get(R.string.settings_storage_clean_confirm)
                        )
                    }
                }
            }
        )
    }

    // =========================================================================
    // EVENTS
    // =========================================================================

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventProcessIAPPurchasesFinished(ev: EventProcessIAPPurchasesFinished?) {
        // Returns early when the event is null or tagIsEqual does not return true for the current
        // request tag.
        if (ev?.tagIsEqual(processIABPurchasesFinishedTag) != true) return
        // POSTING mode delivers the event on whichever thread posted it, so the UI work is moved
        // to the main dispatcher here.
        CoroutineScope(Dispatchers.Main).launch {
            UIUtil.hideProgressDialog()
            // If isAddedToOtherCustomer is true, the other-customer message with the email is
            // shown whatever the purchase count. Otherwise the count picks the message: 3
            // purchases gives the with-purchases text and 0 gives the without-purchases text.
            val message =
                if (ev.purchasesCount > 0) {
                    if (ev.isAddedToOtherCustomer) Kite.string.get(
                        R.string.recovery_iab_purchases_added_to_other_customer,
                        ev.email
                    ) else Kite.string.get(
                        R.string.recovery_iab_purchases_with_purchases
                    )
                } else {
                    if (ev.isAddedToOtherCustomer) Kite.string.get(
                        R.string.recovery_iab_purchases_added_to_other_customer,
                        ev.email
                    ) else Kite.string.get(
                        R.string.recovery_iab_purchases_without_purchases
                    )
                }
            // Navigation depends only on the count. For example, 2 purchases also assigned to
            // another customer still go to the main activity after OK, while 0 purchases stay on
            // this screen.
            val goHome = ev.purchasesCount > 0
            UIUtil.showSingleChoiceAlert(
                activity,
                message,
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_ok_button)
            ) {
                if (goHome) AppUtil.goToMainActivity(context)
            }
        }
    }
}
