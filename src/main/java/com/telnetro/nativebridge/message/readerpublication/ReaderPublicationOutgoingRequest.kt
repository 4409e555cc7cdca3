/*
 * Converts reader-publication request messages to and from JSON using Jackson, with one nested
 * subclass per request kind, each holding the values that request carries. Each subclass passes a
 * fixed type string to NativeBridgeMessage and overrides serialize, which calls the base
 * serializer first and then writes its own fields in a fixed order. Each companion parse reads the
 * same keys back from an ObjectNode and rebuilds the instance, so the key names in serialize and
 * parse must be kept in step. A missing required key raises IOException, but a value of the wrong
 * type does not: Jackson's asInt turns it into 0.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Adds no fields of its own, and its serialize only delegates, so each subclass is defined by the
 * type string it passes up and the fields it writes after calling super.
 */
internal abstract class ReaderPublicationOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Asks for a sync-media timeline for one publication, built from the reader document indexes
     * in the list.
     */
    internal class CreateEpubSyncMediaTimeline(val publicationId: Int, val readerDocumentIndexes: List<Int>) : ReaderPublicationOutgoingRequest(
        "IReaderPublicationCreateEpubSyncMediaTimelineRequest") {
        override fun serialize(generator: JsonGenerator) {
            // The base fields are written before this class's fields. Only name/value pairs are
            // written here, so the caller must already have opened the enclosing JSON object and
            // must close it afterwards.
            super.serialize(generator)

            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)

            generator.writeFieldName("readerDocumentIndexes")
            // Indexes are written in list order and duplicates are kept. An empty list produces an
            // empty JSON array rather than leaving the field out.
            generator.writeStartArray()
            for (value in this.readerDocumentIndexes) {
                generator.writeNumber(value)
            }
            generator.writeEndArray()
        }

        companion object {
            fun parse(node: ObjectNode): CreateEpubSyncMediaTimeline {
                // node.get returns null only when the key is absent, which triggers the exception.
                // A present but non-numeric value becomes 0 through asInt rather than failing.
                val publicationIdNode = node.get("publicationId")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'publicationId'")
                val publicationId = publicationIdNode.asInt()

                val readerDocumentIndexesNodeList = node.get("readerDocumentIndexes")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'readerDocumentIndexes'")

                val readerDocumentIndexes: MutableList<Int> = mutableListOf()
                // Iterating a JsonNode visits the elements of an array. An explicit null or any
                // other scalar has no elements, so either yields an empty list. For example, [3,
                // "x", 7] gives [3, 0, 7].
                for (it in readerDocumentIndexesNodeList) {
                val it = it.asInt()
                    readerDocumentIndexes.add(it)
                }

                return CreateEpubSyncMediaTimeline(publicationId, readerDocumentIndexes)
            }
        }
    }

    /**
     * Same request as the EPUB variant, plus an annotation layer id that may be null.
     */
    internal class CreateTtsSyncMediaTimeline(val publicationId: Int, val readerDocumentIndexes: List<Int>, val annotationLayerId: Int?) : ReaderPublicationOutgoingRequest(
        "IReaderPublicationCreateTtsSyncMediaTimelineRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)

            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            for (value in this.readerDocumentIndexes) {
                generator.writeNumber(value)
            }
            generator.writeEndArray()

            val annotationLayerId = this.annotationLayerId
            if (annotationLayerId != null) {
                generator.writeFieldName("annotationLayerId")
                generator.writeNumber(annotationLayerId)
            } else {
                // A null id is written as an explicit JSON null instead of being left out. This
                // matters because parse requires the key to be present.
                generator.writeNullField("annotationLayerId")
            }
        }

        companion object {
            fun parse(node: ObjectNode): CreateTtsSyncMediaTimeline {
                val publicationIdNode = node.get("publicationId")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'publicationId'")
                val publicationId = publicationIdNode.asInt()

                val readerDocumentIndexesNodeList = node.get("readerDocumentIndexes")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'readerDocumentIndexes'")

                val readerDocumentIndexes: MutableList<Int> = mutableListOf()
                for (it in readerDocumentIndexesNodeList) {
                val it = it.asInt()
                    readerDocumentIndexes.add(it)
                }

                // The key is required even when its value is null. {"annotationLayerId": null}
                // parses to null, {"annotationLayerId": 12} parses to 12, and a missing key
                // throws.
                val annotationLayerIdNode = node.get("annotationLayerId")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'annotationLayerId'")
                val annotationLayerId = if (annotationLayerIdNode.isNull) null else (annotationLayerIdNode.asInt())

                return CreateTtsSyncMediaTimeline(publicationId, readerDocumentIndexes, annotationLayerId)
            }
        }
    }

    /**
     * Combines a publication id with a nested locator object and a nested options object.
     */
    internal class FetchNavigationItemReferences(val publicationId: Int, val locator: SimpleLocatorData, val options: FetchNavigationItemReferencesOptions) : ReaderPublicationOutgoingRequest(
        "IReaderPublicationFetchNavigationItemReferencesRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)

            generator.writeFieldName("locator")
            // Only this class writes the braces around the nested object; locator.serialize and
            // options.serialize write the inner fields. Parse mirrors this by requiring an
            // ObjectNode before handing it to SimpleLocatorData.parse.
            generator.writeStartObject()
            this.locator.serialize(generator)
            generator.writeEndObject()

            generator.writeFieldName("options")
            generator.writeStartObject()
            this.options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchNavigationItemReferences {
                val publicationIdNode = node.get("publicationId")
                    ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'publicationId'")
                val publicationId = publicationIdNode.asInt()

                val locatorNode = node.get("locator")
                    ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'locator'")
                // An explicit null, an array or a scalar fails here, and the message includes the
                // offending node's JSON text.
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode.toString())
                }
                val locatorObjectNode = locatorNode as ObjectNode
                val locator = SimpleLocatorData.parse(locatorObjectNode)

                val optionsNode = node.get("options")
                    ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'options'")
                // Same object check as for the locator, applied before
                // FetchNavigationItemReferencesOptions.parse sees the node.
                if (optionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing FetchNavigationItemReferencesOptions. Actual: " + optionsNode.toString())
                }
                val optionsObjectNode = optionsNode as ObjectNode
                val options = FetchNavigationItemReferencesOptions.parse(optionsObjectNode)

                return FetchNavigationItemReferences(publicationId, locator, options)
            }
        }
    }

    /**
     * Carries only the publication id.
     */
    internal class Navigation(val publicationId: Int) : ReaderPublicationOutgoingRequest("IReaderPublicationNavigationRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
        }

        companion object {
            fun parse(node: ObjectNode): Navigation {
                val publicationIdNode = node.get("publicationId")
                    ?: throw IOException("JsonParser: Property missing when parsing Navigation: 'publicationId'")
                val publicationId = publicationIdNode.asInt()

                return Navigation(publicationId)
            }
        }
    }

    /**
     * Identified by a stream id instead of a publication id, so it refers to a stream that an
     * earlier step already set up.
     */
    internal class ResourceStreamNext(val streamId: Int) : ReaderPublicationOutgoingRequest("IReaderPublicationResourceStreamNextRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("streamId")
            generator.writeNumber(this.streamId)
        }

        companion object {
            fun parse(node: ObjectNode): ResourceStreamNext {
                val streamIdNode = node.get("streamId")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'streamId'")
                val streamId = streamIdNode.asInt()

                return ResourceStreamNext(streamId)
            }
        }
    }

    /**
     * debugInvalidSizeDelta defaults to 0 both in the constructor and in parse.
     */
    internal class ResourceStreamStart(val publicationId: Int, val resourceUrl: String, val debugInvalidSizeDelta: Int = 0) : ReaderPublicationOutgoingRequest(
        "IReaderPublicationResourceStreamStartRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)

            generator.writeFieldName("resourceUrl")
            generator.writeString(this.resourceUrl)

            // Always written, including when it is 0, even though parse accepts the key being
            // absent.
            generator.writeFieldName("debugInvalidSizeDelta")
            generator.writeNumber(this.debugInvalidSizeDelta)
        }

        companion object {
            fun parse(node: ObjectNode): ResourceStreamStart {
                val publicationIdNode = node.get("publicationId")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'publicationId'")
                val publicationId = publicationIdNode.asInt()

                val resourceUrlNode = node.get("resourceUrl")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'resourceUrl'")
                // asText does not reject non-text values. A numeric node such as 5 gives "5", and
                // an explicit null gives "null".
                val resourceUrl = resourceUrlNode.asText()

                // Optional property: defaults to 0 when absent
                val debugInvalidSizeDeltaNode = node.get("debugInvalidSizeDelta")
                // Example: when the key is absent the value is 0, and {"debugInvalidSizeDelta":
                // -4} gives -4. A non-numeric value gives 0 through asInt.
                val debugInvalidSizeDelta = if (debugInvalidSizeDeltaNode == null) {
                    0
                } else {
                    debugInvalidSizeDeltaNode.asInt()
                }

                return ResourceStreamStart(publicationId, resourceUrl, debugInvalidSizeDelta)
            }
        }
    }
}
