/*
 * Guards one value so that every read, write and block run holds this wrapper's monitor.
 */
package com.appsamurai.storyly.util

internal class LockedValue<T : Any>(private var value: T) {
    fun setValue(value: T) = synchronized(this) {
        this.value = value
    }

    fun getValue(): T = synchronized(this) {
        value
    }

    fun <R : Any?> withValue(block: T.() -> R): R = synchronized(this) {
        block(value)
    }
}
