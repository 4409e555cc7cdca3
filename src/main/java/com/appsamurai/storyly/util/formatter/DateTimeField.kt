/*
 * Holds a countdown split into days, hours, minutes and seconds and gives its default text. It
 * also works out hour and minute totals that absorb larger units when those units have no token in
 * the template.
 */
package com.appsamurai.storyly.util.formatter

internal data class DateTimeField(
    val day: Long = 0,
    val hour: Long = 0,
    val minute: Long = 0,
    val second: Long = 0
) {

    fun format(): String {
        val sb = StringBuilder()

        // Add day if specified
        if (day > 0) {
            sb.append("${day}/")
        }

        return sb.append("${TimeDigits.pad(hour)}:${TimeDigits.pad(minute)}:${TimeDigits.pad(second)}")
            .toString()
    }

    internal fun totalHours(formats: Set<TimeUnitFormat>): Long {
        if (formats.contains(TimeUnitFormat.DAY)) return hour

        return hour + day * 24
    }

    internal fun totalMinutes(formats: Set<TimeUnitFormat>): Long {
        if (formats.contains(TimeUnitFormat.HOUR)) return minute

        val minHours = minute + hour * 60
        if (formats.contains(TimeUnitFormat.DAY)) return minHours

        // For example, 1 day, 2 hours and 3 minutes with neither an HOUR nor a DAY token gives
        // 1563 minutes.
        val minDays = minHours + day * 24 * 60

        return minDays
    }
}
