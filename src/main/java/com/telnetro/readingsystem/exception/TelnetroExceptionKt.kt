/*
 * Converts any Throwable, keeping its message and wrapping it as cause, or a native bridge error
 * response, copying its fields without a cause, into a TelnetroException.
 */
@file:JvmName("TelnetroExceptionKt")

package com.telnetro.readingsystem.exception

import com.telnetro.nativebridge.message.NativeBridgeErrorResponse

public fun Throwable.toTelnetroException(): TelnetroException {
  return TelnetroException(message, cause = this)
}

public fun NativeBridgeErrorResponse.toTelnetroException(): TelnetroException {
  return TelnetroException(this.message, this.errorType, this.namespace, this.stack)
}
