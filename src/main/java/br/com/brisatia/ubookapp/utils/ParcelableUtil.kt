/*
 * Extension helpers that read Parcelable and Serializable values from Intents, Bundles and Parcels
 * on any Android version. Each uses the class-typed platform getter on API 33 (TIRAMISU) and
 * later, and the older untyped getter below that. They are declared in a companion object, so they
 * resolve as extensions only where the companion's members are imported or in scope.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class ParcelableUtil {
    companion object {
        inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelableExtra(key, T::class.java)
            else -> getParcelableExtra(key) as? T
        }

        inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
            else -> getParcelable(key) as? T
        }

        inline fun <reified T : Parcelable> Bundle.parcelableArrayList(key: String?): ArrayList<T>? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelableArrayList(key, T::class.java)
            else -> getParcelableArrayList(key)
        }

        inline fun <reified T : Parcelable> Intent.parcelableArrayList(key: String): ArrayList<T>? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelableArrayListExtra(key, T::class.java)
            else -> getParcelableArrayListExtra(key)
        }

        inline fun <reified T : Serializable> Bundle.serializable(key: String): T? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getSerializable(key, T::class.java)
            else -> getSerializable(key) as? T
        }

        inline fun <reified T : Serializable> Intent.serializable(key: String): T? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getSerializableExtra(key, T::class.java)
            else -> getSerializableExtra(key) as? T
        }

        /**
         * key is the ClassLoader handed to readParcelable; null means the default class loader.
         */
        inline fun <reified T : Parcelable> android.os.Parcel.readParcelables(key: ClassLoader?): T? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> readParcelable(key, T::class.java)
            else -> readParcelable(key) as? T
        }
    }
}
