/*
 * Exception with a fixed message, reporting use of a destroyed annotation layer.
 */
package com.telnetro.readingsystem.exception

class ViewAnnotationLayerDestroyedException: Exception() {
    override val message: String = "This annotation layer has been destroyed!"
}
