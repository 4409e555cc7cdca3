/*
 * Defines three outgoing load requests as a sealed hierarchy and converts each one to and from
 * Jackson JSON: an EPUB from a data source, an EPUB through a resource provider, and a PDF from a
 * data source. Each subclass passes a fixed type string to NativeBridgeMessage. In serialize, each
 * lets the base write its content first, then appends its own fields in constructor order into an
 * object the caller has already opened. Nested options get their own start/end object pair here,
 * and their serialize writes inside it. The companion parse functions do the reverse by property
 * name, throwing IOException for a missing required property or for a nested value that is not a
 * JSON object.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.core.publication.pdf.PdfPublicationOptions
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * The type argument is passed unchanged to NativeBridgeMessage, and each nested request supplies
 * its own constant string for it.
 */
sealed class ReadingSystemEngineOutgoingRequest(type: String): NativeBridgeMessage(type) {


    /**
     * zipResourceProviderOptions defaults to null, and serialize uses that null to decide whether
     * the property appears at all; every other value is required both when building and when
     * parsing.
     */
    class LoadEpub(val dataSourceId: Int,
                   val dataSourceSize: Long,
                   val encryptionMethodNames: List<String>,
                   val epubReaderPublicationOptions: EpubReaderPublicationOptions,
                   val readingSessionOptions: ReadingSessionOptions,
                   val zipResourceProviderOptions: ZipResourceProviderOptions? = null): ReadingSystemEngineOutgoingRequest("IReadingSystemEngineLoadEpubRequest")
                   {

        /**
         * Writes fields only and never the enclosing braces, so the caller must call
         * writeStartObject before and writeEndObject after, or the generator rejects the field
         * names as being written outside an object.
         */
        override fun serialize(generator: JsonGenerator) {
            // The base content goes first so it comes before this request's fields in the object;
            // parse below reads by name, so the order does not matter to it.
            super.serialize(generator)
            // Serialize the field: dataSourceId
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(dataSourceId)

            // Serialize the field: dataSourceSize
            generator.writeFieldName("dataSourceSize")
            // A Long keeps sizes above Int.MAX_VALUE (2147483647) intact, for example 3000000000,
            // and parse reads the value back with asLong, so the round trip holds.
            generator.writeNumber(dataSourceSize)

            // Serialize the field: encryptionMethodNames
            generator.writeFieldName("encryptionMethodNames")
            // The list becomes a JSON array in list order; an empty list still writes [], which
            // parse needs because the property is required.
            generator.writeStartArray()
            for (item in encryptionMethodNames) {
                generator.writeString(item)
            }
            generator.writeEndArray()

            // Serialize the field: epubReaderPublicationOptions
            generator.writeFieldName("epubReaderPublicationOptions")
            // The start/end pair gives the nested options their own JSON object, which is the
            // shape parse checks for with its ObjectNode test.
            generator.writeStartObject()
            epubReaderPublicationOptions.serialize(generator)
            generator.writeEndObject()

            // Serialize the field: readingSessionOptions
            generator.writeFieldName("readingSessionOptions")
            generator.writeStartObject()
            readingSessionOptions.serialize(generator)
            generator.writeEndObject()

            // Serialize the field: zipResourceProviderOptions
            if (zipResourceProviderOptions != null) {
                generator.writeFieldName("zipResourceProviderOptions")
                generator.writeStartObject()
                zipResourceProviderOptions.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            /**
             * Reads properties by name, so their order in the input does not matter and unknown
             * properties are ignored. It reads no type property, so the caller must already know
             * the node is a LoadEpub.
             */
            fun parse(node: ObjectNode): LoadEpub {
                // Parse the field: dataSourceId
                val dataSourceIdNode = node.get("dataSourceId") ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'dataSourceId'")
                // asInt coerces instead of validating: a numeric string such as "42" gives 42, and
                // a value with no numeric form gives 0, so a wrong type is not reported as an
                // error.
                val dataSourceId = dataSourceIdNode.asInt()

                // Parse the field: dataSourceSize
                val dataSourceSizeNode = node.get("dataSourceSize") ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'dataSourceSize'")
                // Same coercion as asInt, but to Long, so a size such as 5000000000 survives here.
                val dataSourceSize = dataSourceSizeNode.asLong()

                // Parse the field: encryptionMethodNames
                val encryptionMethodNamesNode = node.get("encryptionMethodNames") ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'encryptionMethodNames'")
                // JsonNode is iterable, so map walks array elements in order; for example,
                // ["a","b"] gives listOf("a","b"). There is no array check, and each element
                // becomes text through asText without a type check.
                val encryptionMethodNamesList = encryptionMethodNamesNode.map { it.asText() }

                // Parse the field: epubReaderPublicationOptions
                val epubReaderPublicationOptionsNode = node.get("epubReaderPublicationOptions") ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'epubReaderPublicationOptions'")
                // A value that is present but not an object, including an explicit JSON null,
                // fails here with an IOException that shows the actual node.
                val epubReaderPublicationOptions = if (epubReaderPublicationOptionsNode is ObjectNode) {
                    EpubReaderPublicationOptions.parse(epubReaderPublicationOptionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationOptions. Actual: ${epubReaderPublicationOptionsNode}")
                }

                // Parse the field: readingSessionOptions
                val readingSessionOptionsNode = node.get("readingSessionOptions") ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'readingSessionOptions'")
                val readingSessionOptions = if (readingSessionOptionsNode is ObjectNode) {
                    ReadingSessionOptions.parse(readingSessionOptionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing ReadingSessionOptions. Actual: ${readingSessionOptionsNode}")
                }

                // Parse the field: zipResourceProviderOptions
                val zipResourceProviderOptionsNode = node.get("zipResourceProviderOptions")
                // Three cases: an absent property gives null, an object is parsed, and anything
                // else throws. That includes "zipResourceProviderOptions": null, because get
                // returns a NullNode rather than Kotlin null.
                val zipResourceProviderOptions = if (zipResourceProviderOptionsNode == null) {
                    // The property is missing but that's OK since it's optional
                    null
                } else if (zipResourceProviderOptionsNode is ObjectNode) {
                    ZipResourceProviderOptions.parse(zipResourceProviderOptionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing ZipResourceProviderOptions. Actual: ${zipResourceProviderOptionsNode}")
                }

                // Construct the LoadEpub class
                return LoadEpub(dataSourceId,
                                dataSourceSize,
                                encryptionMethodNamesList,
                                epubReaderPublicationOptions!!,
                                readingSessionOptions!!,
                                zipResourceProviderOptions)
            }
        }
    }

    /**
     * Unlike LoadEpub, it carries no data source id or size and no list of encryption names; it
     * has resourceProviderOptions and a single flag instead, and all four properties are required
     * on parse.
     */
    class LoadEpubWithResourceProvider(val epubReaderPublicationOptions: EpubReaderPublicationOptions,
                   val readingSessionOptions: ReadingSessionOptions,
                   val resourceProviderOptions: NativeResourceProviderOptions,
                   val enableBuiltinEncryptionMethods: Boolean): ReadingSystemEngineOutgoingRequest("IReadingSystemEngineLoadEpubWithResourceProviderRequest")
                   {

        /**
         * Same contract as LoadEpub.serialize: fields only, inside an object the caller opened,
         * with the base content first.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Serialize the field: epubReaderPublicationOptions
            generator.writeFieldName("epubReaderPublicationOptions")
            generator.writeStartObject()
            epubReaderPublicationOptions.serialize(generator)
            generator.writeEndObject()

            // Serialize the field: readingSessionOptions
            generator.writeFieldName("readingSessionOptions")
            generator.writeStartObject()
            readingSessionOptions.serialize(generator)
            generator.writeEndObject()

            // Serialize the field: resourceProviderOptions
            generator.writeFieldName("resourceProviderOptions")
            generator.writeStartObject()
            resourceProviderOptions.serialize(generator)
            generator.writeEndObject()

            // Serialize the field: enableBuiltinEncryptionMethods
            generator.writeFieldName("enableBuiltinEncryptionMethods")
            // Written as a JSON boolean and read back by parse with asBoolean.
            generator.writeBoolean(enableBuiltinEncryptionMethods)
        }

        companion object {
            /**
             * Follows the same required-property and object checks as LoadEpub.parse, with no
             * optional property, so any of the four keys missing throws an IOException that names
             * it.
             */
            fun parse(node: ObjectNode): LoadEpubWithResourceProvider {
                // Parse the field: epubReaderPublicationOptions
                val epubReaderPublicationOptionsNode = node.get("epubReaderPublicationOptions") ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'epubReaderPublicationOptions'")
                val epubReaderPublicationOptions = if (epubReaderPublicationOptionsNode is ObjectNode) {
                    EpubReaderPublicationOptions.parse(epubReaderPublicationOptionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationOptions. Actual: ${epubReaderPublicationOptionsNode}")
                }

                // Parse the field: readingSessionOptions
                val readingSessionOptionsNode = node.get("readingSessionOptions") ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'readingSessionOptions'")
                val readingSessionOptions = if (readingSessionOptionsNode is ObjectNode) {
                    ReadingSessionOptions.parse(readingSessionOptionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing ReadingSessionOptions. Actual: ${readingSessionOptionsNode}")
                }

                // Parse the field: resourceProviderOptions
                val resourceProviderOptionsNode = node.get("resourceProviderOptions") ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'resourceProviderOptions'")
                val resourceProviderOptions = if (resourceProviderOptionsNode is ObjectNode) {
                    NativeResourceProviderOptions.parse(resourceProviderOptionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing NativeResourceProviderOptions. Actual: ${resourceProviderOptionsNode}")
                }

                // Parse the field: enableBuiltinEncryptionMethods
                val enableBuiltinEncryptionMethodsNode = node.get("enableBuiltinEncryptionMethods") ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'enableBuiltinEncryptionMethods'")
                // asBoolean coerces rather than checks: the text "true" gives true, a non-zero
                // number gives true, and other values such as "yes" give false, so a mistyped flag
                // quietly becomes false.
                val enableBuiltinEncryptionMethods = enableBuiltinEncryptionMethodsNode.asBoolean()

                // Construct the LoadEpubWithResourceProvider class
                return LoadEpubWithResourceProvider(epubReaderPublicationOptions!!,
                                readingSessionOptions!!,
                                resourceProviderOptions!!,
                                enableBuiltinEncryptionMethods)
            }
        }
    }

    /**
     * Like LoadEpub, it names a data source by id and size, but it has no encryption list and no
     * optional member; all five values are required.
     */
    class LoadPdf(val dataSourceId: Int,
                   val dataSourceSize: Long,
                   val readingSessionOptions: ReadingSessionOptions,
                   val pdfPublicationOptions: PdfPublicationOptions,
                   val pdfReaderPublicationOptions: PdfReaderPublicationOptions,
                   ): ReadingSystemEngineOutgoingRequest("IReadingSystemEngineLoadPdfRequest")
                   {

        /**
         * Writes the two numbers, then the three nested options, each in its own object, in
         * constructor order.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Serialize the field: dataSourceId
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(dataSourceId)

            // Serialize the field: dataSourceSize
            generator.writeFieldName("dataSourceSize")
            generator.writeNumber(dataSourceSize)

            // Serialize the field: readingSessionOptions
            generator.writeFieldName("readingSessionOptions")
            generator.writeStartObject()
            readingSessionOptions.serialize(generator)
            generator.writeEndObject()

            // Serialize the field: pdfPublicationOptions
            generator.writeFieldName("pdfPublicationOptions")
            generator.writeStartObject()
            pdfPublicationOptions.serialize(generator)
            generator.writeEndObject()

            // Serialize the field: pdfReaderPublicationOptions
            generator.writeFieldName("pdfReaderPublicationOptions")
            generator.writeStartObject()
            pdfReaderPublicationOptions.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Uses the same checks as LoadEpub.parse; the error messages name LoadPdf so a failure
             * shows which request was being read.
             */
            fun parse(node: ObjectNode): LoadPdf {
                // Parse the field: dataSourceId
                val dataSourceIdNode = node.get("dataSourceId") ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'dataSourceId'")
                // asInt gives 0 for a value with no numeric form instead of failing, so a
                // malformed id still yields a LoadPdf.
                val dataSourceId = dataSourceIdNode.asInt()

                // Parse the field: dataSourceSize
                val dataSourceSizeNode = node.get("dataSourceSize") ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'dataSourceSize'")
                val dataSourceSize = dataSourceSizeNode.asLong()

                // Parse the field: readingSessionOptions
                val readingSessionOptionsNode = node.get("readingSessionOptions") ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'readingSessionOptions'")
                val readingSessionOptions = if (readingSessionOptionsNode is ObjectNode) {
                    ReadingSessionOptions.parse(readingSessionOptionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing ReadingSessionOptions. Actual: ${readingSessionOptionsNode}")
                }

                // Parse the field: pdfPublicationOptions
                val pdfPublicationOptionsNode = node.get("pdfPublicationOptions") ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'pdfPublicationOptions'")
                val pdfPublicationOptions = if (pdfPublicationOptionsNode is ObjectNode) {
                    PdfPublicationOptions.parse(pdfPublicationOptionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PdfPublicationOptions. Actual: ${pdfPublicationOptionsNode}")
                }

                // Parse the field: pdfReaderPublicationOptions
                val pdfReaderPublicationOptionsNode = node.get("pdfReaderPublicationOptions") ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'pdfReaderPublicationOptions'")
                // Explicit JSON null reaches this branch as a NullNode, fails the ObjectNode test,
                // and throws.
                val pdfReaderPublicationOptions = if (pdfReaderPublicationOptionsNode is ObjectNode) {
                    PdfReaderPublicationOptions.parse(pdfReaderPublicationOptionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PdfReaderPublicationOptions. Actual: ${pdfReaderPublicationOptionsNode}")
                }

                // Construct the LoadPdf class
                return LoadPdf(dataSourceId,
                                dataSourceSize,
                                readingSessionOptions!!,
                                pdfPublicationOptions!!,
                                pdfReaderPublicationOptions!!)
            }
        }
    }

    /**
     * Only delegates to NativeBridgeMessage; each subclass reaches it through super.serialize, so
     * its output starts with the base content.
     */
    open override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
}
