/*
 * Defines the outgoing annotation-layer notifications as a closed set of message types. Each
 * variant passes its fixed type string to the base constructor and carries a layer id plus the
 * change for that layer. Each variant pairs a companion parse, which reads an ObjectNode into the
 * object, with a serialize that writes the same fields back, so the two must stay in step field by
 * field. Nested options and annotation definitions go to their own parse and serialize, while this
 * code writes the braces around them. Parsing throws IOException when a property is absent or when
 * a non-object appears where an object is required.
 */
package com.telnetro.nativebridge.message.annotationlayer

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Because the class is sealed and every variant is declared here, a Kotlin when over this type can
 * be exhaustive without an else branch.
 */
public sealed class AnnotationLayerOutgoingNotification(type: String): NativeBridgeMessage(type) {

    public class SetViewAnnotationOptions(
        public val layerId: Int,
        public val viewAnnotationId: Int,
        public val viewAnnotationOptions: ReaderViewAnnotationOptions?
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerSetViewAnnotationOptionsNotification") {

        public companion object {
            /**
             * The `?:` checks only catch an absent key, because Jackson returns a NullNode for a
             * JSON null. asInt coerces rather than rejects: text "12" gives 12, 3.9 gives 3 and
             * non-numeric text gives 0.
             */
            public fun parse(node: ObjectNode): SetViewAnnotationOptions {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing SetViewAnnotationOptions: 'layerId'")
                val layerId = layerIdNode.asInt()
                val viewAnnotationIdNode = node.get("viewAnnotationId") ?: throw IOException("JsonParser: Property missing when parsing SetViewAnnotationOptions: 'viewAnnotationId'")
                val viewAnnotationId = viewAnnotationIdNode.asInt()
                val viewAnnotationOptionsNode = node.get("viewAnnotationOptions") ?: throw IOException("JsonParser: Property missing when parsing SetViewAnnotationOptions: 'viewAnnotationOptions'")
                // An explicit null is accepted as "no options" for this annotation. For example,
                // {"layerId":3,"viewAnnotationId":7,"viewAnnotationOptions":null} yields options
                // null, but omitting the key still throws above.
                val viewAnnotationOptions = if (viewAnnotationOptionsNode.isNull) {
                    null
                } else {
                    if (viewAnnotationOptionsNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationOptions. Actual: " + viewAnnotationOptionsNode.toString())
                    ReaderViewAnnotationOptions.parse(viewAnnotationOptionsNode)
                }

                return SetViewAnnotationOptions(
                    layerId = layerId,
                    viewAnnotationId = viewAnnotationId,
                    viewAnnotationOptions = viewAnnotationOptions
                )
            }
        }

        /**
         * Writes bare field name and value pairs, so the caller must already have opened the
         * enclosing JSON object and must close it afterwards.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(this.viewAnnotationId)
            // A null is written as an explicit null field rather than being left out, so the key
            // stays present and parse can read this output back without throwing.
            if (this.viewAnnotationOptions != null) {
                generator.writeFieldName("viewAnnotationOptions")
                // ReaderViewAnnotationOptions.serialize is called inside braces opened here,
                // matching parse, which requires this property to be an ObjectNode.
                generator.writeStartObject()
                this.viewAnnotationOptions.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("viewAnnotationOptions")
            }
        }
    }

    public class SetDefaultViewAnnotationOptions(
        public val layerId: Int,
        public val defaultViewAnnotationOptions: ReaderViewAnnotationOptions
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerSetDefaultViewAnnotationOptionsNotification") {

        public companion object {
            /**
             * Same layout as SetViewAnnotationOptions minus the annotation id. A non-object value,
             * including null, fails here instead of being mapped to null.
             */
            public fun parse(node: ObjectNode): SetDefaultViewAnnotationOptions {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing SetDefaultViewAnnotationOptions: 'layerId'")
                val layerId = layerIdNode.asInt()
                val optionsNode = node.get("defaultViewAnnotationOptions") ?: throw IOException("JsonParser: Property missing when parsing SetDefaultViewAnnotationOptions: 'defaultViewAnnotationOptions'")
                // The layer's defaults always exist, so unlike a single annotation's options a null
                // here is rejected.
                if (optionsNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationOptions. Actual: " + optionsNode.toString())
                val defaultViewAnnotationOptions = ReaderViewAnnotationOptions.parse(optionsNode)

                return SetDefaultViewAnnotationOptions(
                    layerId = layerId,
                    defaultViewAnnotationOptions = defaultViewAnnotationOptions
                )
            }
        }

        /**
         * Always writes the options as a nested object, since this message has no null form for
         * them.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
            generator.writeFieldName("defaultViewAnnotationOptions")
            generator.writeStartObject()
            this.defaultViewAnnotationOptions.serialize(generator)
            generator.writeEndObject()
        }
    }

    public class SetLayerOptions(
        public val layerId: Int,
        public val layerOptions: ReaderViewAnnotationLayerOptions
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerSetLayerOptionsNotification") {

        public companion object {
            /**
             * layerOptions follows the same rule as the default view options: it must be present
             * and must be an object, and a JSON null throws IOException.
             */
            public fun parse(node: ObjectNode): SetLayerOptions {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing SetLayerOptions: 'layerId'")
                val layerId = layerIdNode.asInt()
                val layerOptionsNode = node.get("layerOptions") ?: throw IOException("JsonParser: Property missing when parsing SetLayerOptions: 'layerOptions'")
                if (layerOptionsNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationLayerOptions. Actual: " + layerOptionsNode.toString())
                val layerOptions = ReaderViewAnnotationLayerOptions.parse(layerOptionsNode)

                return SetLayerOptions(
                    layerId = layerId,
                    layerOptions = layerOptions
                )
            }
        }

        /**
         * The layer options go inside braces opened here, because their serialize writes fields
         * only.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
            generator.writeFieldName("layerOptions")
            generator.writeStartObject()
            this.layerOptions.serialize(generator)
            generator.writeEndObject()
        }
    }

    public class SetVisible(
        public val layerId: Int,
        public val visible: Boolean
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerSetVisibleNotification") {

        public companion object {
            public fun parse(node: ObjectNode): SetVisible {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing SetVisible: 'layerId'")
                val layerId = layerIdNode.asInt()
                val visibleNode = node.get("visible") ?: throw IOException("JsonParser: Property missing when parsing SetVisible: 'visible'")
                // asBoolean gives true for boolean true, the text "true" or a non-zero number.
                // Anything else, such as the text "yes", silently becomes false instead of
                // failing.
                val visible = visibleNode.asBoolean()

                return SetVisible(
                    layerId = layerId,
                    visible = visible
                )
            }
        }

        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
            generator.writeFieldName("visible")
            generator.writeBoolean(this.visible)
        }
    }

    public class DestroyViewAnnotation(
        public val layerId: Int,
        public val viewAnnotationId: Int
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerDestroyViewAnnotationNotification") {

        public companion object {
            /**
             * Both ids are required, and each is coerced by asInt in the same way as in the other
             * parse methods.
             */
            public fun parse(node: ObjectNode): DestroyViewAnnotation {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing DestroyViewAnnotation: 'layerId'")
                val layerId = layerIdNode.asInt()
                val viewAnnotationIdNode = node.get("viewAnnotationId") ?: throw IOException("JsonParser: Property missing when parsing DestroyViewAnnotation: 'viewAnnotationId'")
                val viewAnnotationId = viewAnnotationIdNode.asInt()

                return DestroyViewAnnotation(
                    layerId = layerId,
                    viewAnnotationId = viewAnnotationId
                )
            }
        }

        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(this.viewAnnotationId)
        }
    }

    public class DestroyAllViewAnnotations(
        public val layerId: Int
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerDestroyAllViewAnnotationsNotification") {

        public companion object {
            public fun parse(node: ObjectNode): DestroyAllViewAnnotations {
                // Needs only the layer id; any other properties in the node are ignored.
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing DestroyAllViewAnnotations: 'layerId'")
                val layerId = layerIdNode.asInt()

                return DestroyAllViewAnnotations(
                    layerId = layerId
                )
            }
        }

        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
        }
    }

    public class CreateViewAnnotations(
        public val layerId: Int,
        public val viewAnnotationDefs: List<ViewAnnotationDef>
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerCreateViewAnnotationsNotification") {

        public companion object {
            public fun parse(node: ObjectNode): CreateViewAnnotations {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing CreateViewAnnotations: 'layerId'")
                val layerId = layerIdNode.asInt()
                // The property must be present, but its kind is not checked before iteration.
                val viewAnnotationDefsNode = node.get("viewAnnotationDefs") ?: throw IOException("JsonParser: Property missing when parsing CreateViewAnnotations: 'viewAnnotationDefs'")
                // Iterating a JsonNode walks array elements in order, keeping their sequence in
                // the list. An object node yields its values, and a null or scalar yields nothing,
                // giving an empty list. Every element reached must itself be an object.
                val viewAnnotationDefs = viewAnnotationDefsNode.map {
                    if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ViewAnnotationDef. Actual: " + it.toString())
                    ViewAnnotationDef.parse(it)
                }

                return CreateViewAnnotations(
                    layerId = layerId,
                    viewAnnotationDefs = viewAnnotationDefs
                )
            }
        }

        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
            generator.writeFieldName("viewAnnotationDefs")
            // Each definition is wrapped in its own braces inside the array, because
            // ViewAnnotationDef.serialize writes bare fields. An empty list produces [].
            generator.writeStartArray()
            for(value in viewAnnotationDefs) {
                generator.writeStartObject()
                value.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
    }

    /**
     * Adds nothing beyond the base message. Each variant calls this through super before writing
     * its own fields.
     */
    public override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
}
