/*
 * Fills analytics parameter maps in place, adding customer marketplace and subscription fields,
 * and currency and value fields for Facebook events.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper

object EventUtil {
    /**
     * With useStringType true, the subscription flag becomes "YES" or "NO" and the marketplace id
     * becomes its string form; otherwise both keep their raw Boolean and id values.
     */
    fun appendDefaultDataToParams(params: HashMap<String, in Any>, useStringType: Boolean) {
        val customer = ApplicationCore.shared().customer

        val activeSubscription: Any = if(useStringType){
            when(CustomerHelper.isAppSubscriptionActive()){
                true -> "YES"
                false -> "NO"
            }
        }else{
            CustomerHelper.isAppSubscriptionActive()
        }

        params["marketplace_name"] = customer.marketplace

        val marketplaceId: Any = if(useStringType){
            customer.marketplaceId.toString()
        }else{
            customer.marketplaceId
        }

        params["marketplace_id"] = marketplaceId
        params["has_active_subscription"] = activeSubscription
    }

    fun appendFacebookValueToParams(params: HashMap<String, in Any>, name: String) {
        params["currency"] = "BRL"

        // Active subscribers report a value of 0.0; everyone else gets the remote config value
        // looked up by the event name.
        if(CustomerHelper.isAppSubscriptionActive()) {
            params["value"] = 0.0;
        }else{
            params["value"] = FirebaseRemoteConfigUtil.getRemoteConfigValueForEventValues(name)
        }
    }
}
