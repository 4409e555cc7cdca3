/*
 * Exception with a fixed message, reporting use of a destroyed view annotation.
 */
package com.telnetro.readingsystem.exception

class ViewAnnotationDestroyedException: Exception() {
    override val message: String = "View annotation has been destroyed!"
}
