/*
 * Closes any progress dialog and opens the checkout page for one plan in the popup web view as a
 * GET request, carrying the auto-login token inside the URL path and forwarding the reference
 * action and screen values. Callers run it on the main thread.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.MarketplaceHelper

fun openCheckoutPlanUrl(
        context: Context,
        autoLoginToken: String?,
        planId: Long,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refActionForSubscription: ReferenceAction?,
        refScreenForSubscription: ReferenceScreen?
) {
    UIUtil.hideProgressDialog()
    // For token abc and plan 42 the URL is the marketplace base followed by
    // /autologin/index/id/abc/route/checkout/plan/42?target=app; a null token is appended as the
    // text null.
    PopupWebSystemService.openURL(context,
            StringBuilder()
                    .append(MarketplaceHelper.getMarketplaceUrl())
                    .append("/autologin/index/id/")
                    .append(autoLoginToken)
                    .append("/route/checkout/plan/")
                    .append(planId)
                    .append("?target=app")
                    .toString(),
            PopupWebMethodType.GET,
            null,
            refAction,
            refScreen,
            refActionForSubscription,
            refScreenForSubscription,
            null
    )
}
