/*
 * Holds three required flags that choose where reading focus is placed, and converts them to and
 * from JSON. serialize writes the flags as fields into an object the caller has already opened,
 * and parse reads them back by the same names, rejecting any object that lacks one.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class FocusOnReadingPositionOptions (
    val focusOnPageContainer: Boolean,
    val focusOnPageBodyElement: Boolean,
    val focusNearContentLocation: Boolean
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("focusOnPageContainer")
        generator.writeBoolean(this.focusOnPageContainer)

        generator.writeFieldName("focusOnPageBodyElement")
        generator.writeBoolean(this.focusOnPageBodyElement)

        generator.writeFieldName("focusNearContentLocation")
        generator.writeBoolean(this.focusNearContentLocation)
    }

    companion object {
        fun parse(jsonNode: ObjectNode): FocusOnReadingPositionOptions {
            val _focusOnPageContainer = run {
                val _focusOnPageContainerNode: JsonNode? = jsonNode.get("focusOnPageContainer")
                // Every flag is mandatory, and an absent field throws an IOException naming it, so
                // a sender must always include all three.
                if (_focusOnPageContainerNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FocusOnReadingPositionOptions: 'focusOnPageContainer'")
                }

                // asBoolean is lenient: an explicit JSON null or an unconvertible value becomes
                // false, while the string "true" or a non-zero number becomes true, so only
                // absence is treated as an error.
                _focusOnPageContainerNode.asBoolean()
            }

            val _focusOnPageBodyElement = run {
                val _focusOnPageBodyElementNode: JsonNode? = jsonNode.get("focusOnPageBodyElement")
                if (_focusOnPageBodyElementNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FocusOnReadingPositionOptions: 'focusOnPageBodyElement'")
                }

                _focusOnPageBodyElementNode.asBoolean()
            }

            val _focusNearContentLocation = run {
                val _focusNearContentLocationNode: JsonNode? = jsonNode.get("focusNearContentLocation")
                if (_focusNearContentLocationNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FocusOnReadingPositionOptions: 'focusNearContentLocation'")
                }

                _focusNearContentLocationNode.asBoolean()
            }

            return FocusOnReadingPositionOptions (
                focusOnPageContainer = _focusOnPageContainer,
                focusOnPageBodyElement = _focusOnPageBodyElement,
                focusNearContentLocation = _focusNearContentLocation
            )
        }
    }
}
