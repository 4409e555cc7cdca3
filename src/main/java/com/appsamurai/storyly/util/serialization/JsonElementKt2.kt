/*
 * Casting helpers for kotlinx.serialization JSON elements: each returns the element as the
 * requested subtype, or null when it is another kind, so callers can chain them with ?.
 */
package com.appsamurai.storyly.util.serialization

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal fun JsonElement.asJsonObject(): JsonObject? = if (this is JsonObject) this else null

internal fun JsonElement.asJsonArray(): JsonArray? = if (this is JsonArray) this else null

/**
 * A JSON null gives null here, just as an object or array does.
 */
internal fun JsonElement.asJsonPrimitive(): JsonPrimitive? {
    // JsonNull inherits JsonPrimitive.
    return if (this is JsonNull) null else if (this is JsonPrimitive) this else null
}
