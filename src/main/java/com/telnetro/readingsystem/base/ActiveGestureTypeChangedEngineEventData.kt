/*
 * Represents an engine event reporting a change of the active gesture type, carrying the new and
 * old types, either of which may be null. The companion's parse builds it from a Jackson
 * ObjectNode, and serialize writes it back through a JsonGenerator after the base class has
 * written objectType and type. The two stay symmetric: serialize writes a null gesture as an
 * explicit JSON null, and parse requires both gesture keys to be present but accepts null values.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

public class ActiveGestureTypeChangedEngineEventData public constructor(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT,
  type: EngineEventDataType,
  /**
   * New gesture type, or `null`.
   */
  public val newGestureType: ReaderViewGestureType?,
  /**
   * Old gesture type, or `null`.
   */
  public val oldGestureType: ReaderViewGestureType?,
) : ReaderViewEngineEventData(objectType, type) {
  public companion object {
    @Throws(IOException::class)
    public fun parse(node: ObjectNode): ActiveGestureTypeChangedEngineEventData {
      // A missing objectType falls back to the active-gesture-type default instead of failing,
      // unlike type, whose absence throws IOException.
      val objectType: EngineEventDataObjectType = node.get("objectType")?.let { child ->
        EngineEventDataObjectType.parse(child)

      } ?: EngineEventDataObjectType.ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT
      val type: EngineEventDataType = node.get("type")?.let { child ->
        EngineEventDataType.parse(child)

      } ?: throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'type'")
      // The key must exist even when its value is null: an absent key throws IOException, while an
      // explicit JSON null gives a null property.
      val newGestureType: ReaderViewGestureType? = (node.get("newGestureType")
        ?: throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'newGestureType'")).let { child ->
        if (child.isNull) {
          null
        } else {
          ReaderViewGestureType.parse(child)
        }
      }
      val oldGestureType: ReaderViewGestureType? = (node.get("oldGestureType")
        ?: throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'oldGestureType'")).let { child ->
        if (child.isNull) {
          null
        } else {
          ReaderViewGestureType.parse(child)
        }
      }
      return ActiveGestureTypeChangedEngineEventData(
        objectType = objectType,
        type = type,
        newGestureType = newGestureType,
        oldGestureType = oldGestureType,
      )
    }
  }
  public override fun serialize(generator: JsonGenerator): Unit {
    super.serialize(generator = generator)
    // Writes the field name before delegating the value, and writes a null gesture as a null
    // field, which keeps the key present as parse requires.
    newGestureType?.run {
      generator.writeFieldName("newGestureType")
      serialize(generator = generator)

    } ?: run {
      generator.writeNullField("newGestureType")
    }
    oldGestureType?.run {
      generator.writeFieldName("oldGestureType")
      serialize(generator = generator)

    } ?: run {
      generator.writeNullField("oldGestureType")
    }
  }
}
