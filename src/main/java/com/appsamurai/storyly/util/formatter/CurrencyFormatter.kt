/*
 * Formats a price as currency text in the first locale of the device configuration. It returns
 * null for a zero or null price, and an empty string if anything throws.
 */
package com.appsamurai.storyly.util.formatter

import android.content.Context
import androidx.core.os.ConfigurationCompat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency

internal class CurrencyFormatter(val context: Context) : PriceFormatter() {

    override fun formatCurrency(price: Float?, currencyCode: String?): String? {
        return try {
            if (price == 0.0f || price == null) null
            else {
                val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
                // Null when the locale's format is not a DecimalFormat, and then the method
                // returns null.
                val format = NumberFormat.getCurrencyInstance(locale) as? DecimalFormat

                // A code that Currency rejects with IllegalArgumentException becomes null here,
                // and the raw code text is then used as the currency symbol.
                val curr = try {
                    Currency.getInstance(currencyCode)
                } catch (e: IllegalArgumentException) {
                    null
                }
                if (curr == null) {
                    val currencySymbol = DecimalFormatSymbols.getInstance(locale).apply {
                        this.currencySymbol = currencyCode
                    }
                    format?.decimalFormatSymbols = currencySymbol
                } else {
                    format?.currency = curr
                }
                format?.format(price)
            }
        } catch (e: Exception) {
            ""
        }
    }
}
