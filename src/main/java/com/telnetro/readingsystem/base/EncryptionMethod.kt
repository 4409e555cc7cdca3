/*
 * Contract for decrypting a resource's bytes, reporting the result or failure through callbacks.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.ResourceMetadata

public interface EncryptionMethod {
  public fun decrypt(
    data: ByteArray,
    resourceMetadata: ResourceMetadata,
    onSuccess: (data: ByteArray) -> Unit,
    onError: (exception: Exception) -> Unit,
  )

  public val name: String
}
