/*
 * Describes a renderer as a sealed family of four subclasses, each fixing a RendererType and
 * sharing an integer rendererId. The base serialize writes type and rendererId, and each subclass
 * then appends an optional options object. Reading goes through each subclass's companion parse.
 * That parse reads rendererId and options but never the type field, so the subclass chosen decides
 * the type whatever the node says.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.SinglePageSwipeRendererOptions
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class RendererConfiguration(
    val type: RendererType,
    val rendererId: Int,
) {
    /**
     * Writes the shared fields with no braces, so the caller wraps the call in an object.
     * Subclasses call this through super before adding options, so type and rendererId always come
     * first.
     */
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        // The enum writes only its value, so the field name must come first, or the generator
        // would reject a bare value inside an object.
        this.type.serialize(generator)

        generator.writeFieldName("rendererId")
        generator.writeNumber(this.rendererId)
    }

    class FlipBook(
        rendererId: Int,
        val options: FlipBookRendererOptions? = null,
    ) : RendererConfiguration(RendererType.FLIP_BOOK, rendererId) {
        companion object {
            /**
             * For example, {"rendererId": 3} yields FlipBook(3, null), while an object under
             * "options" is handed to FlipBookRendererOptions.parse.
             */
            fun parse(node: ObjectNode): FlipBook {
                val rendererIdNode = node.get("rendererId") ?: throw IOException("JsonParser: Property missing when parsing FlipBook: 'rendererId'")
                val rendererId = rendererIdNode.asInt()

                // options is optional: a missing key leaves null, but a present JSON null is a
                // NullNode and throws at the cast below rather than reading as absent.
                val optionsNode = node.get("options")
                var options: FlipBookRendererOptions? = null
                if (optionsNode != null) {
                    options = FlipBookRendererOptions.parse((optionsNode as? ObjectNode) ?: throw IOException("JsonParser: Expected an object when parsing FlipBookRendererOptions. Actual: ${optionsNode}"))
                }

                return FlipBook(
                    rendererId,
                    options
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Inside run, this is the options object, so this.serialize calls the options'
            // serializer rather than the configuration's, and generator comes from the enclosing
            // method. Null options write no key, so parse later finds it absent and the round trip
            // gives null again.
            options?.run {
                generator.writeFieldName("options")
                generator.writeStartObject()
                this.serialize(generator)
                generator.writeEndObject()
            }
        }
    }

    class SinglePageSwipe(
        rendererId: Int,
        val options: SinglePageSwipeRendererOptions? = null,
    ) : RendererConfiguration(RendererType.SINGLE_PAGE_SWIPE, rendererId) {
        companion object {
            fun parse(node: ObjectNode): SinglePageSwipe {
                val rendererIdNode = node.get("rendererId") ?: throw IOException("JsonParser: Property missing when parsing SinglePageSwipe: 'rendererId'")
                // As in FlipBook, asInt turns a non-numeric rendererId into 0 without error.
                val rendererId = rendererIdNode.asInt()

                // A missing key gives null options, while "options": null throws at the cast
                // below.
                val optionsNode = node.get("options")
                var options: SinglePageSwipeRendererOptions? = null
                if (optionsNode != null) {
                    options = SinglePageSwipeRendererOptions.parse((optionsNode as? ObjectNode) ?: throw IOException("JsonParser: Expected an object when parsing SinglePageSwipeRendererOptions. Actual: ${optionsNode}"))
                }

                return SinglePageSwipe(
                    rendererId,
                    options
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Same pattern as FlipBook: null options leave the key out, and this refers to the
            // options inside run.
            options?.run {
                generator.writeFieldName("options")
                generator.writeStartObject()
                this.serialize(generator)
                generator.writeEndObject()
            }
        }
    }

    class SpreadSwipe(
        rendererId: Int,
        val options: SpreadSwipeRendererOptions? = null,
    ) : RendererConfiguration(RendererType.SPREAD_SWIPE, rendererId) {
        companion object {
            fun parse(node: ObjectNode): SpreadSwipe {
                val rendererIdNode = node.get("rendererId") ?: throw IOException("JsonParser: Property missing when parsing SpreadSwipe: 'rendererId'")
                // A non-numeric rendererId reads as 0 here as well.
                val rendererId = rendererIdNode.asInt()

                val optionsNode = node.get("options")
                var options: SpreadSwipeRendererOptions? = null
                if (optionsNode != null) {
                    options = SpreadSwipeRendererOptions.parse((optionsNode as? ObjectNode) ?: throw IOException("JsonParser: Expected an object when parsing SpreadSwipeRendererOptions. Actual: ${optionsNode}"))
                }

                return SpreadSwipe(
                    rendererId,
                    options
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Null options are skipped entirely, keeping the round trip with parse symmetric.
            options?.run {
                generator.writeFieldName("options")
                generator.writeStartObject()
                this.serialize(generator)
                generator.writeEndObject()
            }
        }
    }

    class Stack(
        rendererId: Int,
        val options: StackRendererOptions? = null,
    ) : RendererConfiguration(RendererType.STACK, rendererId) {
        companion object {
            fun parse(node: ObjectNode): Stack {
                val rendererIdNode = node.get("rendererId") ?: throw IOException("JsonParser: Property missing when parsing Stack: 'rendererId'")
                // Only a missing rendererId key fails; a wrong value type becomes 0.
                val rendererId = rendererIdNode.asInt()

                val optionsNode = node.get("options")
                var options: StackRendererOptions? = null
                if (optionsNode != null) {
                    options = StackRendererOptions.parse((optionsNode as? ObjectNode) ?: throw IOException("JsonParser: Expected an object when parsing StackRendererOptions. Actual: ${optionsNode}"))
                }

                return Stack(
                    rendererId,
                    options
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // All four subclasses repeat this block, so any change to how options are written has
            // to be made in each of them.
            options?.run {
                generator.writeFieldName("options")
                generator.writeStartObject()
                this.serialize(generator)
                generator.writeEndObject()
            }
        }
    }
}
