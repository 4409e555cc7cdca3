/*
 * Lists the ways reader-view synchronization may wait, each constant carrying the exact string
 * used in JSON; serialize writes that string and parse maps it back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class SyncMediaReaderViewSynchronizationWaitBehavior(val value: String) {
  WAIT_OUTSIDE_ADJACENT("WAIT_OUTSIDE_ADJACENT"),
  WAIT_OUTSIDE_VISIBLE("WAIT_OUTSIDE_VISIBLE"),
  DONT_WAIT("DONT_WAIT"),
  ;

  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  companion object {
    /**
     * String-to-constant lookup, built once on the first parse call.
     */
    private val valueMapper by lazy { SyncMediaReaderViewSynchronizationWaitBehavior.values().associateBy { it.value } }

    @Throws(Throwable::class)
    fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationWaitBehavior {
      // Matching is exact and case-sensitive, and any text without a match throws IOException
      // quoting the node.
      return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationWaitBehavior: '$node'")
    }
  }
}
