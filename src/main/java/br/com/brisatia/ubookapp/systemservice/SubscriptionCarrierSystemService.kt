/*
 * Fetches the carrier subscription options on a background thread, then moves the user to them on
 * the main thread. start calls getCarriers with the stored push notification token and customer
 * token on IO, then switches to Main to inspect the result. When there is one country with one
 * carrier of INTERNAL_URL or EXTERNAL_URL type, the carrier's subscription URL is opened directly.
 * Every other non-empty result opens SubscriptionCarrierActivity with the whole list. The listener
 * receives onSuccess after navigation and onError when the data is unusable or there is no context
 * to start an activity.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.enums.SubscriptionCarrierTypeEnum
import br.com.brisatia.ubookapp.ui.activity.SubscriptionCarrierActivity
import br.com.brisatia.ubookapp.utils.CarrierUtils
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.SubscriptionSystemService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SubscriptionCarrierSystemService : CoroutineScope {

    /**
     * The scope's whole context is the Main dispatcher, so start has to pass Dispatchers.IO
     * explicitly to run the network call off the main thread.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    interface StartListener {
        fun onError()
        fun onSuccess()
    }

    fun start(context: Context?, listener: StartListener?) {
        try {
            launch(Dispatchers.IO) {
                val pushNotificationToken =
                    SharedDataHelper.getPushNotificationToken()

                val result = SubscriptionSystemService.getCarriers(
                    pushNotificationToken,
                    CustomerHelper.getToken()
                )

                // Opening popups, URLs and activities and calling the listener happen here because
                // they must run on the main thread.
                withContext(Dispatchers.Main) {
                    //region response
                    val response = result.response

                    // When success is false, neither onSuccess nor onError is called.
                    if (response.success) {
                        val carrierListByCountry = result.carrierListByCountry
                        // This flag records whether the single-carrier shortcut already handled
                        // navigation. It stays false when there is not exactly one carrier or its
                        // type is neither INTERNAL_URL nor EXTERNAL_URL, and the activity is
                        // opened instead.
                        var hasActiveOneCountry = false

                        if (carrierListByCountry != null && carrierListByCountry.countries != null) {
                            //region one country
                            if (carrierListByCountry.countries.size == 1) {
                                // The result is null-checked on the next line before its carrier
                                // list is read.
                                val item = CarrierUtils.getByIndex(carrierListByCountry.countries, 0)

                                if (item != null && item.carrierListByCountryItem != null) {
                                    // The shortcut applies only when exactly one carrier exists.
                                    // For example, with two carriers in the only country, the code
                                    // falls through to the activity below.
                                    if (item.carrierListByCountryItem!!.size == 1) {
                                        val carrierListByCountryItem =
                                            item.carrierListByCountryItem!![0]
                                        if (SubscriptionCarrierTypeEnum.INTERNAL_URL.toString() == carrierListByCountryItem.type) {
                                            hasActiveOneCountry = true
                                            // The URL is the marketplace URL and the carrier's
                                            // subscriptionUrl joined by a slash, so "X" and "Y"
                                            // give "X/Y". It is shown in an in-app popup using
                                            // GET, with every remaining argument null.
                                            Utils.showPopupWithURL(
                                                context, String.format(
                                                    "%s/%s", MarketplaceHelper.getMarketplaceUrl(),
                                                    carrierListByCountryItem.subscriptionUrl
                                                ), PopupWebMethodType.GET, null, null, null, null, null, null
                                            )
                                            listener?.onSuccess()
                                        } else if (SubscriptionCarrierTypeEnum.EXTERNAL_URL.toString() == carrierListByCountryItem.type) {
                                            hasActiveOneCountry = true
                                            // EXTERNAL_URL carriers get the same joined URL, but
                                            // it is handed to an external opener instead of the
                                            // popup.
                                            Utils.openExternalURL(
                                                context, String.format(
                                                    "%s/%s", MarketplaceHelper.getMarketplaceUrl(),
                                                    carrierListByCountryItem.subscriptionUrl
                                                ), null
                                            )
                                            listener?.onSuccess()
                                        }
                                    }
                                }

                                // This is the fallback for the single-country case. It needs a
                                // non-null context to start the activity, otherwise it reports
                                // onError.
                                if (!hasActiveOneCountry) {
                                    if (context != null) {
                                        context.startActivity(
                                            SubscriptionCarrierActivity.newIntent(
                                                context,
                                                carrierListByCountry
                                            )
                                        )
                                        listener?.onSuccess()
                                    } else {
                                        listener?.onError()
                                    }
                                }
                            }
                            //endregion

                            //region +1 country
                            else if (carrierListByCountry.countries.size > 1) {
                                // With more than one country, the list activity is always opened
                                // and no single-carrier shortcut is attempted.
                                if (context != null) {
                                    context.startActivity(
                                        SubscriptionCarrierActivity.newIntent(
                                            context,
                                            carrierListByCountry
                                        )
                                    )
                                    listener?.onSuccess()
                                } else {
                                    listener?.onError()
                                }
                            }
                            //endregion

                            else {
                                // An empty countries list, of size 0, is reported as an error.
                                listener?.onError()
                            }
                        } else {
                            // A null carrier list or a null countries collection is also reported
                            // as an error.
                            listener?.onError()
                        }
                    }
                    //endregion
                }
            }
        } catch (ex: Exception) {
            // Failures thrown while starting the coroutine are turned into onError.
            listener?.onError()
        }
    }
}
