/*
 * Date helpers that work in UTC. One checks whether a millisecond timestamp falls on the current
 * calendar day. The other builds an English "yyyy-MM-dd HH:mm:ss" formatter, which is used for the
 * current-time string.
 */
package com.appsamurai.storyly.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal fun isSameDay(timeInMillis: Long): Boolean {
    val calendar1: Calendar = Calendar.getInstance()
    val calendar2: Calendar = Calendar.getInstance()
    calendar2.timeInMillis = timeInMillis
    // Both calendars are switched to UTC before their fields are read, so the comparison uses the
    // UTC date. Near local midnight this can differ from the device's local date.
    calendar1.timeZone = TimeZone.getTimeZone("UTC")
    calendar2.timeZone = TimeZone.getTimeZone("UTC")
    return (calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR] && calendar1[Calendar.MONTH] == calendar2[Calendar.MONTH] && calendar1[Calendar.DAY_OF_MONTH] == calendar2[Calendar.DAY_OF_MONTH])
}

internal fun getDateFormat(): SimpleDateFormat {
    return SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss",
        Locale.ENGLISH
    ).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}

internal fun getCurrentTimestamp(): String {
    // On IllegalArgumentException the timestamp is an empty string instead of an error.
    return try {
        getDateFormat().format(System.currentTimeMillis())
    } catch (ex: IllegalArgumentException) {
        ""
    }
}
