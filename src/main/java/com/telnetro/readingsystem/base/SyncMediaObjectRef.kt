/*
 * Wraps one type string. serialize writes it as a "type" field into an object the caller has
 * opened, and parse reads it back with asText, throwing IOException if the field is absent.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class SyncMediaObjectRef(
  public val type: String,
) {
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("type")
    generator.writeString(type)
  }

  public companion object {
    public fun parse(node: ObjectNode): SyncMediaObjectRef {
      val type: String = node.get("type")?.let {
          it.asText()
        } ?:
          throw IOException("JsonParser: Property missing when parsing SyncMediaObjectRef: 'type'")
      return SyncMediaObjectRef(type = type)
    }
  }
}
