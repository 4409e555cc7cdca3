/*
 * Exception carrying an error type (default "undefined") plus optional namespace and stack text,
 * alongside the usual message and cause.
 */
package com.telnetro.readingsystem.exception

public open class TelnetroException(
    message: String?,
    public val errorType: String =  "undefined",
    public val namespace: String? = null,
    public val stack: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
