/*
 * Keeps an optional locale override and resolves string resources through it. setLocale builds a
 * copy of the current Configuration with the lowercased language, and getString uses a context
 * made from that copy when one exists, or else the default resources.
 */
package com.appsamurai.storyly.localization

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes
import java.util.Locale

class LocalizationManager(private val context: Context) {
    private var locale: String? = null
    private var configuration: Configuration? = null

    fun setLocale(locale: String?) {
        // A null locale leaves any earlier override in place.
        if (locale == null) return
        this.locale = locale.lowercase()
        val config = Configuration(context.resources.configuration)
        this.locale?.let {
            config.setLocale(Locale(it))
        }
        configuration = config
    }

    fun getString(@StringRes resId: Int, vararg formatArgs: Any? = arrayOf()): String = configuration?.let {
        context.createConfigurationContext(it).resources.getString(resId, *formatArgs)
    } ?: context.resources.getString(resId, *formatArgs)
}
