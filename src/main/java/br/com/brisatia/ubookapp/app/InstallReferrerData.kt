/*
 * Wraps the callback-based Install Referrer client in a suspend function. A CompletableDeferred is
 * shared between the listener callbacks and the caller, who suspends on it until a callback
 * completes it. Every failure resolves to null instead of throwing.
 */
package br.com.brisatia.ubookapp.app

import android.content.Context
import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import kotlinx.coroutines.CompletableDeferred

/**
 * Coroutine-friendly access to the data provided via the
 * Google Play Store Install Referrer API.
 */
object InstallReferrerData {

    /**
     * Gets the details of the installation referrer of the current application.
     *
     * Returns `null` if the details can't be read.
     */
    suspend fun getReferrerDetails(context: Context): ReferrerDetails? {
        // Carries the result from the listener to the suspended caller. It holds null for any
        // setup or read failure.
        val deferred = CompletableDeferred<ReferrerDetails?>()

        val client = InstallReferrerClient
            .newBuilder(context.applicationContext)
            .build()

        // The setup result arrives later on the listener, so the function suspends at the await
        // below until a callback completes the deferred.
        client.startConnection(object : InstallReferrerStateListener {

            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        val details: ReferrerDetails? =
                            try {
                                client.installReferrer
                            } catch (e: RemoteException) {
                                null
                            }

                        deferred.complete(details)
                    }
                    else ->
                        deferred.complete(null)
                }

                // The connection is released once the result is recorded, on success and failure
                // alike.
                client.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {
                // A disconnect after setup has already completed the deferred is ignored, so the
                // first result wins.
                if (!deferred.isCompleted) {
                    deferred.complete(null)
                }
            }
        })

        return deferred.await()
    }
}
