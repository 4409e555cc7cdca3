/*
 * Pairs an optional media duration with resource metadata and converts both to and from JSON.
 * serialize writes the fields into an object the caller has already opened and nests the metadata
 * in its own object through ResourceMetadata.serialize. parse requires both fields and hands the
 * nested object to ResourceMetadata.parse.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.ResourceMetadata
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class SyncMediaObjectData(
  public val durationMs: Int?,
  public val resourceMetadata: ResourceMetadata,
) {
  public fun serialize(generator: JsonGenerator) {
    // A null duration is written as an explicit JSON null and is never left out, because parse
    // throws when the durationMs field is absent.
    if (durationMs != null) {
      generator.writeFieldName("durationMs")
      generator.writeNumber(durationMs)
    } else {
      generator.writeNullField("durationMs")
    }
    generator.writeFieldName("resourceMetadata")
    generator.writeStartObject()
    resourceMetadata.serialize(generator)
    generator.writeEndObject()
  }

  public companion object {
    public fun parse(node: ObjectNode): SyncMediaObjectData {
      val durationMsNode: JsonNode = node.get("durationMs") ?:
          throw IOException("JsonParser: Property missing when parsing SyncMediaObjectData: 'durationMs'")
      // An explicit JSON null is allowed and yields a null duration
      val durationMs: Int? = if (durationMsNode.isNull()) {
            null
          } else {
            durationMsNode.asInt()
          }
      val resourceMetadata: ResourceMetadata = node.get("resourceMetadata")?.let {
          // Metadata that is present but not an object, such as a string or number, throws instead
          // of being parsed.
          if (it !is ObjectNode) {
            throw IOException("JsonParser: Expected an object when parsing ResourceMetadata. Actual: "
                + it)
          } else {
            ResourceMetadata.parse(it)
          }
        } ?:
          throw IOException("JsonParser: Property missing when parsing SyncMediaObjectData: 'resourceMetadata'")
      return SyncMediaObjectData(durationMs = durationMs, resourceMetadata = resourceMetadata)
    }
  }
}
