/*
 * Holds a list size and scale ratio as a value, with equality and hashing over both fields.
 */
package com.appsamurai.storyly.storylylist

internal class GroupListState(
    val size: FloatSize,
    val ratio: Float
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupListState) return false

        if (size != other.size) return false
        // compareTo on the float keeps equality consistent with the bit-based Float hashCode
        // below.
        if (ratio.compareTo(other.ratio) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = size.hashCode()
        result = 31 * result + ratio.hashCode()
        return result
    }

    override fun toString(): String {
        return "ViewParams(size=$size, ratio=$ratio)"
    }
}
