/*
 * Builds a map from each currency to one locale that uses it, so that a currency code can be shown
 * with that locale's symbol.
 */
package br.com.brisatia.ubookapp.utils

import java.util.Currency
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap

object CurrencyUtils {
    var currencyLocaleMap: SortedMap<Currency, Locale>? = null

    init {
        // Currency is not Comparable, so the TreeMap orders keys by currency code. When several
        // locales share a currency, the last one put wins.
        currencyLocaleMap = TreeMap(Comparator { currency1: Currency, currency2: Currency ->
            currency1.currencyCode.compareTo(
                currency2.currencyCode
            )
        })

        for (locale in Locale.getAvailableLocales()) {
            try {
                val currency: Currency = Currency.getInstance(locale)
                currencyLocaleMap?.put(currency, locale)
            } catch (e: Exception) {
                // locales without a supported country have no currency
            }
        }
    }


    /**
     * An unknown code makes Currency.getInstance throw IllegalArgumentException.
     */
    fun getCurrencySymbol(currencyCode: String): String {
        val currency = Currency.getInstance(currencyCode)
        return currency.getSymbol(currencyLocaleMap!![currency])
    }
}
