/*
 * Requests an auto-login token from the customer service in the caller's coroutine context, then
 * on the main dispatcher opens the checkout page for the given plan with that token and all four
 * reference values.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.systemservice.CustomerSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkoutByPlanAction(
        context: Context,
        planId: Long,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refActionForSubscription: ReferenceAction?,
        refScreenForSubscription: ReferenceScreen?
) {
    CustomerSystemService.getAutoLoginToken().let {
        // Switching to Main is needed because openCheckoutPlanUrl does UI work: it hides the
        // progress dialog and opens a web popup.
        withContext(Dispatchers.Main) {
            openCheckoutPlanUrl(
                    context = context,
                    autoLoginToken = it.autoLoginToken,
                    planId = planId,
                    refAction = refAction,
                    refScreen = refScreen,
                    refActionForSubscription = refActionForSubscription,
                    refScreenForSubscription = refScreenForSubscription
            )
        }
    }
}
