/*
 * Holds one annotation to create, an id plus the locator where it sits, and converts it to and
 * from JSON. It is the element type of CreateViewAnnotations' list, whose serialize and parse
 * supply the surrounding braces and the object check.
 */
package com.telnetro.nativebridge.message.annotationlayer

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class ViewAnnotationDef(
    public val viewAnnotationId: Int,
    public val locator: SimpleLocatorData
) {
    /**
     * Writes into an object the caller has opened, and nests the locator inside braces opened
     * here.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("viewAnnotationId")
        generator.writeNumber(this.viewAnnotationId)
        generator.writeFieldName("locator")
        generator.writeStartObject()
        this.locator.serialize(generator)
        generator.writeEndObject()
    }

    public companion object {
        /**
         * A missing id or locator throws IOException, and a locator that is not an object,
         * including null, is rejected. The id is coerced by asInt, so non-numeric text becomes 0.
         */
        public fun parse(node: ObjectNode): ViewAnnotationDef {
            val viewAnnotationIdNode = node.get("viewAnnotationId") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationDef: 'viewAnnotationId'")
            val viewAnnotationId = viewAnnotationIdNode.asInt()
            val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationDef: 'locator'")
            if (locatorNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode.toString())
            val locator = SimpleLocatorData.parse(locatorNode)

            return ViewAnnotationDef(
                    viewAnnotationId = viewAnnotationId,
                    locator = locator)
        }
    }
}
