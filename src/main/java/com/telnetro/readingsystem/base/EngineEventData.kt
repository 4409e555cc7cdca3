/*
 * Base engine event payload holding objectType and type. parse reads it from a Jackson ObjectNode
 * and serialize writes it; subclasses extend both and call the base serialize first.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

public open class EngineEventData public constructor(
  public val objectType: EngineEventDataObjectType = EngineEventDataObjectType.ENGINE_EVENT,
  public val type: EngineEventDataType,
) {
  public companion object {
    @Throws(IOException::class)
    public fun parse(node: ObjectNode): EngineEventData {
      // An absent objectType defaults to ENGINE_EVENT, while an absent type throws IOException.
      val objectType: EngineEventDataObjectType = node.get("objectType")?.let { child ->
        EngineEventDataObjectType.parse(child)

      } ?: EngineEventDataObjectType.ENGINE_EVENT
      val type: EngineEventDataType = node.get("type")?.let { child ->
        EngineEventDataType.parse(child)

      } ?: throw IOException("JsonParser: Property missing when parsing EngineEventData: 'type'")
      return EngineEventData(
        objectType = objectType,
        type = type,
      )
    }
  }
  /**
   * Writes only field names and values, not the object's start or end, so the caller must open and
   * close the JSON object around this call.
   */
  public open fun serialize(generator: JsonGenerator): Unit {
    generator.writeFieldName("objectType")
    this.objectType.serialize(generator = generator)
    generator.writeFieldName("type")
    this.type.serialize(generator = generator)
  }
}
