/*
 * Builds the localized subscription caption for the signed-in customer from the shared customer
 * record. It picks a no-subscription, expired or formatted caption, and signed-out users get an
 * empty string.
 */
package br.com.brisatia.ubookapp.utils

import android.text.TextUtils
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper

object CustomerUtil {
    /**
     * Order matters: an empty caption wins over an expired subscription, and the expired caption
     * needs a non-null subscription and an app subscription together.
     */
    val realSubscriptionCaption: String
        get() {
            if (CustomerHelper.getToken() != null) {
                if (TextUtils.isEmpty(ApplicationCore.shared().getCustomer().subscriptionCaption)) {
                    return Kite.string.get(R.string.no_subscription_caption)
                }

                val subscriptionCaption = ApplicationCore.shared().getCustomer().subscriptionCaption

                if (ApplicationCore.shared().getCustomer()
                        .subscription != null && CustomerHelper.hasAppSubscription() && ApplicationCore.shared()
                        .getCustomer().subscription.expired
                ) {
                    return Kite.string.get(R.string.expired_subscription_caption)
                }

                return Kite.string.get(
                    R.string.subscription_caption, subscriptionCaption!!
                )
            }

            return ""
        }
}
