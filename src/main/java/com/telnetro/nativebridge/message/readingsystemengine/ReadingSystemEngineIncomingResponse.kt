/*
 * Models responses arriving from the reading-system engine for three load requests, each a
 * subclass of a sealed NativeBridgeMessage hierarchy tagged with its own constant type string.
 * Every subtype serializes by calling the base serialize first and then writing its payload,
 * nesting ReaderPublicationData and PublicationData as objects whose own serialize fills in the
 * fields between explicit start and end calls. Each companion parse mirrors that layout: it looks
 * up keys in the order they are written, requires all of them, checks that nested values are
 * objects and throws IOException on the first problem. The resource-provider EPUB response adds a
 * list of XmlEncryptionEntry objects, while the PDF and plain EPUB responses share one shape.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.publication.base.PublicationData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderPublicationData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public sealed class ReadingSystemEngineIncomingResponse(
    type: String
) : NativeBridgeMessage(
    type = type
) {

    /**
     * Adds nothing to the base output, but each subtype relies on this call to emit the base
     * fields before its own.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    
    /**
     * A plain class rather than a data class, so two LoadEpub instances with equal fields are
     * still unequal under equals, and there is no generated copy or field-listing toString.
     */
    public class LoadEpub(
        public val readerPublication: ReaderPublicationData,
        public val publication: PublicationData,
        public val publicationId: Int
    ) : ReadingSystemEngineIncomingResponse(
        type = "IReadingSystemEngineLoadEpubResponse"
    ) {
        /**
         * Field order is readerPublication, publication, publicationId. Parse looks each one up by
         * name, so reordering them here does not break reading the output back.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("readerPublication")
            generator.writeStartObject()
            readerPublication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publication")
            generator.writeStartObject()
            publication.serialize(generator)
            generator.writeEndObject()
            // publicationId goes out as a JSON number through writeNumber(Int), matching the asInt
            // read in parse.
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
        }

        public companion object {
            /**
             * Checks keys in a fixed order and stops at the first failure. For example, a node
             * missing both publication and publicationId throws the 'publication' message, never
             * the 'publicationId' one.
             */
            public fun parse(node: ObjectNode): LoadEpub {
    
                val readerPublicationNullable = node.get("readerPublication")
                val readerPublication = if (readerPublicationNullable != null) {
                    if (readerPublicationNullable !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: ${readerPublicationNullable.toString()}")
                    }
                    ReaderPublicationData.parse(readerPublicationNullable)
                } else {
                    throw IOException("JsonParser: Property missing when parsing LoadEpub: 'readerPublication'")
                }
    
                val publicationNullable = node.get("publication")
                val publication = if (publicationNullable != null) {
                    if (publicationNullable !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing PublicationData. Actual: ${publicationNullable.toString()}")
                    }
                    PublicationData.parse(publicationNullable)
                } else {
                    throw IOException("JsonParser: Property missing when parsing LoadEpub: 'publication'")
                }
    
                val publicationIdNullable = node.get("publicationId")
                // Only the key's presence is checked, and conversion is left to Jackson's asInt. A
                // textual "7" becomes 7, and a value asInt cannot convert does not raise the
                // missing-property error.
                val publicationId = if (publicationIdNullable != null) {
                    publicationIdNullable.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LoadEpub: 'publicationId'")
                }
    
                return LoadEpub(
                    readerPublication = readerPublication,
                    publication = publication,
                    publicationId = publicationId
                )
            }
        }
        
    }

    
    /**
     * Has the same three fields as LoadEpub plus xmlEncryptionEntries, and carries its own type
     * string so it is distinct from the plain EPUB response.
     */
    public class LoadEpubWithResourceProvider(
        public val readerPublication: ReaderPublicationData,
        public val publication: PublicationData,
        public val publicationId: Int,
        public val xmlEncryptionEntries: List<XmlEncryptionEntry>
    ) : ReadingSystemEngineIncomingResponse(
        type = "IReadingSystemEngineLoadEpubWithResourceProviderResponse"
    ) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("readerPublication")
            generator.writeStartObject()
            readerPublication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publication")
            generator.writeStartObject()
            publication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            // Unlike the list in NativeResourceProviderOptions, this one is non-nullable, so the
            // array is always written, possibly empty, and there is no null branch.
            generator.writeFieldName("xmlEncryptionEntries")
            generator.writeStartArray()
            for (xmlEncryptionEntriesItem in xmlEncryptionEntries) {
                generator.writeStartObject()
                xmlEncryptionEntriesItem.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        public companion object {
            /**
             * Validates the three shared keys exactly as LoadEpub.parse does before it touches the
             * list, so an input missing publication fails before xmlEncryptionEntries is looked
             * at.
             */
            public fun parse(node: ObjectNode): LoadEpubWithResourceProvider {
    
                val readerPublicationNullable = node.get("readerPublication")
                val readerPublication = if (readerPublicationNullable != null) {
                    if (readerPublicationNullable !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: ${readerPublicationNullable.toString()}")
                    }
                    ReaderPublicationData.parse(readerPublicationNullable)
                } else {
                    throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'readerPublication'")
                }
    
                val publicationNullable = node.get("publication")
                val publication = if (publicationNullable != null) {
                    if (publicationNullable !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing PublicationData. Actual: ${publicationNullable.toString()}")
                    }
                    PublicationData.parse(publicationNullable)
                } else {
                    throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'publication'")
                }
    
                val publicationIdNullable = node.get("publicationId")
                val publicationId = if (publicationIdNullable != null) {
                    publicationIdNullable.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'publicationId'")
                }
    
                val xmlEncryptionEntriesNullable = node.get("xmlEncryptionEntries")
                // The key must exist, and its value is iterated as a JsonNode. An array of two
                // objects yields two entries, while an explicit JSON null iterates nothing and
                // becomes an empty list rather than an error.
                val xmlEncryptionEntries = if (xmlEncryptionEntriesNullable != null) {
                    xmlEncryptionEntriesNullable.map {
                        // Any element that is not an object, such as a bare string, aborts the
                        // parse, and its text is included in the message.
                        if (it !is ObjectNode) {
                             throw IOException("JsonParser: Expected an object when parsing XmlEncryptionEntry. Actual: ${it.toString()}")
                        }
                        XmlEncryptionEntry.parse(it)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'xmlEncryptionEntries'")
                }
    
                return LoadEpubWithResourceProvider(
                    readerPublication = readerPublication,
                    publication = publication,
                    publicationId = publicationId,
                    xmlEncryptionEntries = xmlEncryptionEntries
                )
            }
        }
        
    }

    
    /**
     * Shaped exactly like LoadEpub and parsed the same way. Only the class and its type string
     * distinguish a PDF response from an EPUB one.
     */
    public class LoadPdf(
        public val readerPublication: ReaderPublicationData,
        public val publication: PublicationData,
        public val publicationId: Int
    ) : ReadingSystemEngineIncomingResponse(
        type = "IReadingSystemEngineLoadPdfResponse"
    ) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("readerPublication")
            generator.writeStartObject()
            readerPublication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publication")
            generator.writeStartObject()
            publication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
        }

        public companion object {
            /**
             * Uses the same fixed lookup order as LoadEpub.parse, with error messages that name
             * LoadPdf.
             */
            public fun parse(node: ObjectNode): LoadPdf {
    
                val readerPublicationNullable = node.get("readerPublication")
                val readerPublication = if (readerPublicationNullable != null) {
                    if (readerPublicationNullable !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: ${readerPublicationNullable.toString()}")
                    }
                    ReaderPublicationData.parse(readerPublicationNullable)
                } else {
                    throw IOException("JsonParser: Property missing when parsing LoadPdf: 'readerPublication'")
                }
    
                val publicationNullable = node.get("publication")
                val publication = if (publicationNullable != null) {
                    if (publicationNullable !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing PublicationData. Actual: ${publicationNullable.toString()}")
                    }
                    PublicationData.parse(publicationNullable)
                } else {
                    throw IOException("JsonParser: Property missing when parsing LoadPdf: 'publication'")
                }
    
                val publicationIdNullable = node.get("publicationId")
                val publicationId = if (publicationIdNullable != null) {
                    publicationIdNullable.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LoadPdf: 'publicationId'")
                }
    
                return LoadPdf(
                    readerPublication = readerPublication,
                    publication = publication,
                    publicationId = publicationId
                )
            }
        }
        
    }

}
