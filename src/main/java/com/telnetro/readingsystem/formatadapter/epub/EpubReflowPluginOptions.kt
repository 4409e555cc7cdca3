/*
 * Carries the per-plugin reflow settings and converts them to and from JSON. serialize writes the
 * fields as members of an object that the caller opens and closes. It wraps each nested block in a
 * start and end object it writes itself, and delegates the block's contents to that type's own
 * serialize. parse reads the same keys from an ObjectNode and passes each object-valued member to
 * the matching type's parse. Absent keys take the constructor defaults, and unlisted keys are
 * ignored. A member that should be an object but is not raises IOException naming the expected
 * type and echoing the offending node.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Only cssForcedPageBreak is non-null, and it defaults to true. Every plugin block defaults to
 * null, and serialize and parse treat a null block specially, as noted below.
 */
data class EpubReflowPluginOptions(
    val cssForcedPageBreak: Boolean = true,
    val customCssValuePenalizer: CustomCssValuePenalizerOptions? = null,
    val customElementPenalizer: CustomElementPenalizerOptions? = null,
    val customForcedPageBreak: CustomForcedPageBreakOptions? = null,
    val floatingOrphanPenalizer: FloatingOrphanPenalizerOptions? = null,
    val fragmentableElements: FragmentableElementsOptions? = null,
    val listBreak: ListBreakOptions? = null,
    val mediaShrink: MediaShrinkReflowPluginOptions? = null,
    val orphanTextPattern: OrphanTextPatternOptions? = null,
    val unforcedTextBreak: UnforcedTextBreakOptions? = null,
    val verticalWhitespacePenalizer: VerticalWhitespacePenalizerOptions? = null,
) {

    /**
     * Fields are written in constructor order, but parse looks keys up by name, so readers do not
     * depend on that order. Null blocks are written in one of two styles, and parse mirrors each
     * style, so a null member serialized here comes back as null from parse.
     */
    fun serialize(generator: JsonGenerator) {
        // This field is always written, even at its default, so the output states the value
        // explicitly.
        generator.writeFieldName("cssForcedPageBreak")
        generator.writeBoolean(cssForcedPageBreak)
        if (customCssValuePenalizer != null) {
            generator.writeFieldName("customCssValuePenalizer")
            generator.writeStartObject()
            customCssValuePenalizer.serialize(generator)
            generator.writeEndObject()
        }
        if (customElementPenalizer != null) {
            generator.writeFieldName("customElementPenalizer")
            generator.writeStartObject()
            customElementPenalizer.serialize(generator)
            generator.writeEndObject()
        }
        // customForcedPageBreak, floatingOrphanPenalizer and orphanTextPattern write an explicit
        // JSON null when absent, whereas the other blocks are omitted. parse accepts that null
        // only for these three fields, so moving a field from one style to the other means
        // changing both methods together.
        if (customForcedPageBreak != null) {
            generator.writeFieldName("customForcedPageBreak")
            generator.writeStartObject()
            customForcedPageBreak.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("customForcedPageBreak")
        }
        if (floatingOrphanPenalizer != null) {
            generator.writeFieldName("floatingOrphanPenalizer")
            generator.writeStartObject()
            floatingOrphanPenalizer.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("floatingOrphanPenalizer")
        }
        // From here on, null blocks are left out entirely, in the same way as
        // customCssValuePenalizer and customElementPenalizer above.
        if (fragmentableElements != null) {
            generator.writeFieldName("fragmentableElements")
            generator.writeStartObject()
            fragmentableElements.serialize(generator)
            generator.writeEndObject()
        }
        if (listBreak != null) {
            generator.writeFieldName("listBreak")
            generator.writeStartObject()
            listBreak.serialize(generator)
            generator.writeEndObject()
        }
        if (mediaShrink != null) {
            generator.writeFieldName("mediaShrink")
            generator.writeStartObject()
            mediaShrink.serialize(generator)
            generator.writeEndObject()
        }
        if (orphanTextPattern != null) {
            generator.writeFieldName("orphanTextPattern")
            generator.writeStartObject()
            orphanTextPattern.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("orphanTextPattern")
        }
        if (unforcedTextBreak != null) {
            generator.writeFieldName("unforcedTextBreak")
            generator.writeStartObject()
            unforcedTextBreak.serialize(generator)
            generator.writeEndObject()
        }
        if (verticalWhitespacePenalizer != null) {
            generator.writeFieldName("verticalWhitespacePenalizer")
            generator.writeStartObject()
            verticalWhitespacePenalizer.serialize(generator)
            generator.writeEndObject()
        }
    }

    companion object {
        /**
         * Every member follows the same steps: a missing key gives the default, an ObjectNode goes
         * to the nested parse, and anything else throws. Members are read in sequence, so the
         * first bad member stops parsing and the members after it are never examined.
         */
        fun parse(node: ObjectNode): EpubReflowPluginOptions {
            val cssForcedPageBreakField = node.get("cssForcedPageBreak")
            // A missing key yields true, but a present key goes through Jackson's lenient
            // asBoolean. For example, 0 or a JSON null gives false, 1 or the string "true" gives
            // true, and a value that cannot be converted quietly gives false instead of raising an
            // error.
            val cssForcedPageBreak: Boolean = if (cssForcedPageBreakField == null) {
                true
            } else {
                cssForcedPageBreakField.asBoolean()
            }
            val customCssValuePenalizerField = node.get("customCssValuePenalizer")
            // For an explicit JSON null, node.get returns a NullNode rather than Kotlin null. So
            // {"customCssValuePenalizer": null} passes this check and reaches the throw below.
            val customCssValuePenalizer: CustomCssValuePenalizerOptions? = if (customCssValuePenalizerField == null) {
                null
            } else if (customCssValuePenalizerField is ObjectNode) {
                CustomCssValuePenalizerOptions.parse(customCssValuePenalizerField)
            } else {
                throw IOException(
                    "JsonParser: Expected an object when parsing CustomCssValuePenalizerOptions. Actual: " + customCssValuePenalizerField.toString(),
                )
            }
            val customElementPenalizerField = node.get("customElementPenalizer")
            val customElementPenalizer: CustomElementPenalizerOptions? = if (customElementPenalizerField == null) {
                null
            } else if (customElementPenalizerField is ObjectNode) {
                CustomElementPenalizerOptions.parse(customElementPenalizerField)
            } else {
                throw IOException(
                    "JsonParser: Expected an object when parsing CustomElementPenalizerOptions. Actual: " + customElementPenalizerField.toString(),
                )
            }
            val customForcedPageBreakField = node.get("customForcedPageBreak")
            // The extra isNull test lets the JSON null written by serialize read back as Kotlin
            // null. A number, string or array here still throws.
            val customForcedPageBreak: CustomForcedPageBreakOptions? = if (customForcedPageBreakField == null || customForcedPageBreakField.isNull) {
                null
            } else if (customForcedPageBreakField is ObjectNode) {
                CustomForcedPageBreakOptions.parse(customForcedPageBreakField)
            } else {
                throw IOException(
                    "JsonParser: Expected an object when parsing CustomForcedPageBreakOptions. Actual: " + customForcedPageBreakField.toString(),
                )
            }
            val floatingOrphanPenalizerField = node.get("floatingOrphanPenalizer")
            val floatingOrphanPenalizer: FloatingOrphanPenalizerOptions? = if (floatingOrphanPenalizerField == null || floatingOrphanPenalizerField.isNull) {
                null
            } else if (floatingOrphanPenalizerField is ObjectNode) {
                FloatingOrphanPenalizerOptions.parse(floatingOrphanPenalizerField)
            } else {
                throw IOException(
                    "JsonParser: Expected an object when parsing FloatingOrphanPenalizerOptions. Actual: " + floatingOrphanPenalizerField.toString(),
                )
            }
            val fragmentableElementsField = node.get("fragmentableElements")
            // Like customCssValuePenalizer, this member and the ones after it reject an explicit
            // JSON null with IOException, which matches serialize omitting them when null.
            val fragmentableElements: FragmentableElementsOptions? = if (fragmentableElementsField == null) {
                null
            } else if (fragmentableElementsField is ObjectNode) {
                FragmentableElementsOptions.parse(fragmentableElementsField)
            } else {
                throw IOException(
                    "JsonParser: Expected an object when parsing FragmentableElementsOptions. Actual: " + fragmentableElementsField.toString(),
                )
            }
            val listBreakField = node.get("listBreak")
            val listBreak: ListBreakOptions? = if (listBreakField == null) {
                null
            } else if (listBreakField is ObjectNode) {
                ListBreakOptions.parse(listBreakField)
            } else {
                throw IOException(
                    "JsonParser: Expected an object when parsing ListBreakOptions. Actual: " + listBreakField.toString(),
                )
            }
            val mediaShrinkField = node.get("mediaShrink")
            val mediaShrink: MediaShrinkReflowPluginOptions? = if (mediaShrinkField == null) {
                null
            } else if (mediaShrinkField is ObjectNode) {
                MediaShrinkReflowPluginOptions.parse(mediaShrinkField)
            } else {
                throw IOException(
                    "JsonParser: Expected an object when parsing MediaShrinkReflowPluginOptions. Actual: " + mediaShrinkField.toString(),
                )
            }
            val orphanTextPatternField = node.get("orphanTextPattern")
            val orphanTextPattern: OrphanTextPatternOptions? = if (orphanTextPatternField == null || orphanTextPatternField.isNull) {
                null
            } else if (orphanTextPatternField is ObjectNode) {
                OrphanTextPatternOptions.parse(orphanTextPatternField)
            } else {
                throw IOException(
                    "JsonParser: Expected an object when parsing OrphanTextPatternOptions. Actual: " + orphanTextPatternField.toString(),
                )
            }
            val unforcedTextBreakField = node.get("unforcedTextBreak")
            val unforcedTextBreak: UnforcedTextBreakOptions? = if (unforcedTextBreakField == null) {
                null
            } else if (unforcedTextBreakField is ObjectNode) {
                UnforcedTextBreakOptions.parse(unforcedTextBreakField)
            } else {
                throw IOException(
                    "JsonParser: Expected an object when parsing UnforcedTextBreakOptions. Actual: " + unforcedTextBreakField.toString(),
                )
            }
            val verticalWhitespacePenalizerField = node.get("verticalWhitespacePenalizer")
            val verticalWhitespacePenalizer: VerticalWhitespacePenalizerOptions? = if (verticalWhitespacePenalizerField == null) {
                null
            } else if (verticalWhitespacePenalizerField is ObjectNode) {
                VerticalWhitespacePenalizerOptions.parse(verticalWhitespacePenalizerField)
            } else {
                throw IOException(
                    "JsonParser: Expected an object when parsing VerticalWhitespacePenalizerOptions. Actual: " + verticalWhitespacePenalizerField.toString(),
                )
            }

            // The arguments are positional and must stay in constructor order. All eleven members
            // are passed, so defaults apply only through the explicit fallbacks above and not
            // through the constructor's default values.
            return EpubReflowPluginOptions(
                cssForcedPageBreak,
                customCssValuePenalizer,
                customElementPenalizer,
                customForcedPageBreak,
                floatingOrphanPenalizer,
                fragmentableElements,
                listBreak,
                mediaShrink,
                orphanTextPattern,
                unforcedTextBreak,
                verticalWhitespacePenalizer,
            )
        }
    }
}
