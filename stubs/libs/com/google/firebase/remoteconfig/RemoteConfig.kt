// Stand-in for Firebase Remote Config's Kotlin extensions (firebase-config is not served).
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase

/** The Remote Config instance of the default Firebase app. */
val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()

/** Builds [FirebaseRemoteConfigSettings] from the settings the block sets. */
fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()
