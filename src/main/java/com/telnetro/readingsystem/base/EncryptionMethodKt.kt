/*
 * Adapts the callback-based decrypt into a Deferred. onSuccess completes it with the decrypted
 * bytes, and onError completes it exceptionally, so awaiting it rethrows that exception.
 */
@file:JvmName("EncryptionMethodKt")

package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.ResourceMetadata

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

public fun EncryptionMethod.decryptAsync(
  data: ByteArray,
  resourceMetadata: ResourceMetadata,
): Deferred<ByteArray> {
  val deferred = CompletableDeferred<ByteArray>()

  this.decrypt(
    data = data,
    resourceMetadata = resourceMetadata,
    onSuccess = { decryptedData ->
      deferred.complete(decryptedData)
    },
    onError = { error ->
      deferred.completeExceptionally(error)
    },
  )

  return deferred
}
