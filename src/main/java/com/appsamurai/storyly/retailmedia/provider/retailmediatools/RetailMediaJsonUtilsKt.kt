/*
 * Lookups on a JsonObject that never throw: each one returns null when the key is missing, when
 * the value has the wrong shape, or when reading it throws.
 */
package com.appsamurai.storyly.retailmedia.provider.retailmediatools

import com.appsamurai.storyly.util.serialization.asJsonPrimitive
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

internal fun JsonObject.getJsonObjectOrNull(key: String): JsonObject? {
    return try {
        this[key]?.jsonObject
    } catch (ignored: Throwable) {
        null
    }
}

internal fun JsonObject.getStringOrNull(key: String): String? {
    return try {
        val primitiveObject = this[key]?.asJsonPrimitive()

        val str = primitiveObject?.contentOrNull

        // Empty content is returned as null too, so callers can't tell an empty value from a
        // missing one.
        if(str?.isNotEmpty() == true) str else null
    } catch (ignored: Throwable) {
        null
    }
}
