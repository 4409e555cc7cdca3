package com.appsamurai.storyly.util

/**
 * Extension function to provide safe access to list elements.
 * Returns the element at the specified index if it exists, null otherwise.
 *
 * @param index The index of the element to retrieve
 * @return The element at the specified index or null if index is out of bounds
 *
 * Example usage:
 * ```
 * val list = listOf(1, 2, 3)
 * val first = list.getOrNullAt(0) // returns 1
 * val invalid = list.getOrNullAt(-1) // returns null
 * val outOfBounds = list.getOrNullAt(3) // returns null
 * ```
 */
internal fun <T> List<T>.getOrNullAt(index: Int?): T? =
    index?.takeIf { it in indices }?.let { this[it] }
