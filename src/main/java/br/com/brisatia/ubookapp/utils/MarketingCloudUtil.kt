/*
 * Configures and starts the Marketing Cloud SDK for push, inbox and analytics, then keeps its
 * contact registration and push token in step with the app's customer. enable reads the SDK
 * settings from string resources, builds the config and calls init, and its listener requests the
 * SDK and runs a second init whose listener handles the outcome. Once init has been started,
 * enable calls onCustomerDataChanged, which sends the current customer's email and profile fields
 * as contact key and attributes. onUpdateToken and onCustomerDataChanged reach the SDK only inside
 * requestSdk callbacks, so their work happens when the SDK hands over its instance.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger
import com.google.android.gms.common.GoogleApiAvailability
import com.salesforce.marketingcloud.InitializationStatus
import com.salesforce.marketingcloud.MCLogListener
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions
import com.brisatia.core.ApplicationCore
import kotlin.jvm.JvmStatic

class MarketingCloudUtil {

    companion object {

        /**
         * Reads every setting through Kite string lookups, so the values come from the build's
         * resources, not from arguments; context is only used to build the config and run init.
         */
        @JvmStatic
        fun enable(context: Context) {
            Logger.d("[MarketingCloudUtil : enable]")

            // Prepare config
            val appId = Kite.string[R.string.sales_force_app_id]
            val accessToken = Kite.string[R.string.sales_force_access_token]
            val marketingCloudServerUrl = Kite.string[R.string.sales_force_marketing_cloud_server_url]
            val senderId = Kite.string[R.string.sales_force_sender_id]
            val mid = Kite.string[R.string.sales_force_mid]

            // Nothing happens, not even the customer sync, unless both the app id and the server
            // URL are non-empty; the access token, sender id and mid are passed on whether empty
            // or not.
            if (appId.isNotEmpty() && marketingCloudServerUrl.isNotEmpty()) {
                // Set before init so that log output produced during initialization already
                // reaches the Android log.
                MarketingCloudSdk.setLogListener(MCLogListener.AndroidLogListener())

                val builder = MarketingCloudConfig.builder()
                builder.setApplicationId(appId)
                builder.setAccessToken(accessToken)
                builder.setMid(mid)
                builder.setInboxEnabled(true)
                builder.setAnalyticsEnabled(true)
                builder.setPiAnalyticsEnabled(true)
                builder.setSenderId(senderId)

                // No need for geofencing / location
                builder.setGeofencingEnabled(false)

                builder.setMarketingCloudServerUrl(marketingCloudServerUrl)

                // Create the options for push
                val options = NotificationCustomizationOptions.create(R.drawable.ic_notification)
                builder.setNotificationCustomizationOptions(options)

                // Now we can build and set the configuration for use by the SDK.
                val config = builder.build(context)

                // The first listener does not look at its status; it requests the SDK and runs
                // init again with the config the SDK reports, and only that second listener's
                // status is examined.
                MarketingCloudSdk.init(
                    context,
                    config,
                    object : MarketingCloudSdk.InitializationListener {
                        override fun complete(status: InitializationStatus) {
                            MarketingCloudSdk.requestSdk { sdk ->
                                Logger.i("[MarketingCloudUtil : enable] Marketing Cloud: ${sdk.sdkState}")

                                MarketingCloudSdk.init(
                                    context,
                                    sdk.marketingCloudConfig,
                                    object : MarketingCloudSdk.InitializationListener {
                                        override fun complete(status: InitializationStatus) {
                                            // SUCCESS and FAILED are only logged; degraded
                                            // completion checks for a location error first, split
                                            // by whether Play Services can be fixed by the user,
                                            // and only otherwise checks for a messaging-permission
                                            // error.
                                            when (status.status()) {
                                                InitializationStatus.Status.COMPLETED_WITH_DEGRADED_FUNCTIONALITY -> {
                                                    if (status.locationsError()) {
                                                        val gaa = GoogleApiAvailability.getInstance()
                                                        if (gaa.isUserResolvableError(status.playServicesStatus())) {
                                                            //Important Notice: Location Services cannot be used until the
                                                            //user has taken action to resolve the Google Play Services error

                                                        } else {
                                                            //This device does not support the Google Play Services APK
                                                            // required by the LOCATION feature

                                                        }
                                                    } else if (status.messagingPermissionError()) {
                                                        //The device is missing the required Android permissions to receive messages

                                                    }
                                                }

                                                InitializationStatus.Status.SUCCESS -> {
                                                    //Marketing cloud init was successful
                                                    Logger.i("[MarketingCloudUtil : enable] Marketing cloud init was successful")

                                                }

                                                InitializationStatus.Status.FAILED -> {
                                                    //Marketing Cloud failed to initialize
                                                    Logger.i("[MarketingCloudUtil : enable] Marketing cloud failed to initialize (status: $status)")

                                                }

                                            }
                                        }
                                    }
                                )
                            }
                        }
                    }
                )

                // Notify with current customer data
                onCustomerDataChanged()
            }

        }

        /**
         * Forwards a new push token to the SDK's push message manager; the token is set only once
         * requestSdk hands over the SDK instance.
         */
        @JvmStatic
        fun onUpdateToken(newToken: String) {
            Logger.d("[MarketingCloudUtil : onUpdateToken]")

            // Set to push manager
            MarketingCloudSdk.requestSdk { sdk ->
                sdk.pushMessageManager.setPushToken(newToken)
            }
        }

        @JvmStatic
        fun onCustomerDataChanged() {
            Logger.d("[MarketingCloudUtil : onCustomerDataChanged]")

            // The email is read once up front, while the other customer fields are read again
            // inside the callback, so they reflect the customer at the time the callback runs.
            val email = ApplicationCore.shared().customer.email

            // A null or empty email returns early, so no contact key or attribute is sent and the
            // SDK registration stays as it was.
            if (email.isNullOrEmpty()) {
                Logger.d("[MarketingCloudUtil : onCustomerDataChanged] None was sent because email is empty")
                return
            }

            // Sync
            MarketingCloudSdk.requestSdk { sdk ->
                val registration = sdk.registrationManager
                val config = sdk.getMarketingCloudConfig()

                registration
                    .edit()
                    .run {
                        // The email serves both as the contact key and as the customer_email
                        // attribute below.
                        setContactKey(email)

                        setAttribute("customer_email", email)
                        // Attributes are strings, so the id is converted; for example an id of 42
                        // is sent as "42".
                        setAttribute("customer_id", ApplicationCore.shared().customer.customerId.toString())
                        setAttribute("customer_name", ApplicationCore.shared().customer.name)
                        setAttribute("customer_nickname", ApplicationCore.shared().customer.nickname)

                        // The edits made inside run are batched on the editor and applied only by
                        // this commit.
                        commit()
                    }
            }
        }

    }

}
