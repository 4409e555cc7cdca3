/*
 * Renders the time left until endTime, a count of epoch seconds compared against the current
 * clock. With no template it returns the default DateTimeField text; otherwise it replaces each
 * TimeUnitFormat token found in the template. The set of tokens present is computed once, lazily.
 * That set decides which replacements run and, through totalHours and totalMinutes, whether larger
 * units are folded into the smaller ones shown. Two cases abandon the template and return a fixed
 * layout instead.
 */
package com.appsamurai.storyly.util.formatter

internal class CountdownFormatter(val template: String?, val endTime: Long) {

    /**
     * Null when there is no template; otherwise the units whose token occurs in it, in enum
     * declaration order, which is also the order the fold visits them.
     */
    private val formats: Lazy<Set<TimeUnitFormat>?> = lazy {
        template?.let { template ->
            TimeUnitFormat.values()
                .filter { template.contains(it.token) }
                .toSet()
        }
    }

    fun render(): String {
        val now = (System.currentTimeMillis() / 1000).toInt()
        // Once the deadline is reached or passed, every field is zero; otherwise the gap is split
        // up, so 90061 s gives 1 day, 1 hour, 1 minute and 1 second.
        val time = if (now >= endTime) DateTimeField() else {
            val timeDelta = endTime - now

            DateTimeField(timeDelta / 86400, (timeDelta % 86400) / 3600, (timeDelta % 3600) / 60, (timeDelta % 60))
        }

        val template = this.template ?: return time.format()
        val formats = formats.value ?: return time.format()

        return formats.fold(template) { currentText, unit ->
            return@fold when (unit) {
                TimeUnitFormat.DAY -> {
                    val day = time.day
                    // This return, and the one under HOUR, exits render itself and drops any
                    // replacements already made in the fold.
                    if (day == 0L) return time.format()

                    currentText.replace(unit.token, "$day")
                }
                TimeUnitFormat.HOUR -> {
                    val hour = time.totalHours(formats)
                    // With no day token and under an hour left, such as 125 s, only minutes and
                    // seconds are returned, whatever the template says.
                    if (!formats.contains(TimeUnitFormat.DAY) && hour == 0L) {
                        return "${TimeDigits.pad(time.minute)}:${TimeDigits.pad(time.second)}"
                    }

                    currentText.replace(unit.token, "$hour")
                }
                TimeUnitFormat.MINUTE -> currentText.replace(
                    unit.token,
                    "${time.totalMinutes(formats)}"
                )
                TimeUnitFormat.SECOND -> {
                    // Larger units are folded in only while every smaller one is absent from the template
                    var seconds = time.second
                    if (!formats.contains(TimeUnitFormat.MINUTE)) {
                        seconds += time.minute * 60
                        if (!formats.contains(TimeUnitFormat.HOUR)) {
                            seconds += time.hour * 3600
                            if (!formats.contains(TimeUnitFormat.DAY)) {
                                seconds += time.day * 86400
                            }
                        }
                    }
                    currentText.replace(unit.token, "$seconds")
                }
                TimeUnitFormat.HOUR_MINUTE_SECOND -> {
                    currentText.replace(
                        unit.token,
                        "${TimeDigits.pad(time.totalHours(formats))}:${TimeDigits.pad(time.minute)}:${TimeDigits.pad(time.second)}"
                    )
                }
                TimeUnitFormat.HOUR_MINUTE -> currentText.replace(
                    unit.token,
                    "${
                        TimeDigits.pad(
                            time.totalHours(
                                formats
                            )
                        )
                    }:${TimeDigits.pad(time.minute)}"
                )
                TimeUnitFormat.MINUTE_SECOND -> currentText.replace(
                    unit.token,
                    "${TimeDigits.pad(time.totalMinutes(formats))}:${TimeDigits.pad(time.second)}"
                )
            }
        }
    }
}
