/*
 * Receives exceptions that the change-animation listeners catch and pass on.
 */
package com.appsamurai.storyly.util.recyclerview

interface ExceptionCallback {
    fun onError(exception: Exception)
}
