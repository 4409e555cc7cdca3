/*
 * Defines the incoming response messages for reader publication IPC as a sealed hierarchy, each
 * subclass holding its payload and converting it to and from JSON with Jackson. Writing goes
 * through serialize, which first lets NativeBridgeMessage write its fields and then appends the
 * subclass's own fields to an object the caller has already opened on the generator. Nested data
 * types write their fields inside an object opened and closed here. Reading goes through each
 * companion parse, which takes an already parsed ObjectNode, checks that each required property is
 * present and, for nested data, that it is an object, then builds the instance. Parse never looks
 * at the type string, so picking the right subclass for a node is up to the caller.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * ReaderPublicationIncomingResponse is an intermediate class which is extended by subclasses describing IPC
 * incoming responses. This class is subclassed by the following:
 *
 * * {@link ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline}
 *
 * * {@link ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline}
 *
 * * {@link ReaderPublicationIncomingResponse.FetchNavigationItemReferences}
 *
 * * {@link ReaderPublicationIncomingResponse.Navigation}
 *
 * * {@link ReaderPublicationIncomingResponse.ResourceStreamNext}
 *
 * * {@link ReaderPublicationIncomingResponse.ResourceStreamStart}
 */
sealed class ReaderPublicationIncomingResponse constructor(

    /** Message type */
    type: String,
): NativeBridgeMessage(type) {

    /**
     * Only forwards to NativeBridgeMessage; every subclass calls this before writing its own
     * fields, so the base fields always come first in the object.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Carries the result of fetching navigation item references, written under the "result" key as
     * a nested object.
     */
    class FetchNavigationItemReferences constructor(

        /** Navigation item references result data */
        val result: FetchNavigationItemReferencesResultData,
    ): ReaderPublicationIncomingResponse("IReaderPublicationFetchNavigationItemReferencesResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Jackson accepts a field name only inside an open object, so the caller must start
            // the enclosing object before calling serialize and must also end it afterwards.
            generator.writeFieldName("result")
            // The nested data writes only its fields, so the braces around it are opened and
            // closed here; dropping either call leaves unbalanced JSON.
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchNavigationItemReferences {

                // Jackson's get returns null only for an absent key, which becomes an IOException
                // here; an explicit JSON null comes back as a node and is rejected by the object
                // check below, as is a string or number.
                val result = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'result'")
                if(result !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing FetchNavigationItemReferencesResultData. Actual: " + result.toString())
                }
                // Checking the nested fields is left to
                // FetchNavigationItemReferencesResultData.parse, and nothing it throws is caught
                // here.
                val parsedResult = FetchNavigationItemReferencesResultData.parse(result)

                return FetchNavigationItemReferences(
                    result = parsedResult,
                )
            }
        }
    }

    /**
     * Same shape as FetchNavigationItemReferences, with the navigation under the
     * "publicationNavigation" key; serialize and parse use the same key and layout, so a
     * serialized instance parses back.
     */
    class Navigation constructor(

        /** Publication navigation */
        val publicationNavigation: ReaderPublicationNavigationData,
    ): ReaderPublicationIncomingResponse("IReaderPublicationNavigationResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationNavigation")
            generator.writeStartObject()
            publicationNavigation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Navigation {

                val publicationNavigation = node.get("publicationNavigation")
                    ?: throw IOException("JsonParser: Property missing when parsing Navigation: 'publicationNavigation'")
                if(publicationNavigation !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationData. Actual: " + publicationNavigation.toString())
                }
                val parsedPublicationNavigation = ReaderPublicationNavigationData.parse(publicationNavigation)

                return Navigation(
                    publicationNavigation = parsedPublicationNavigation,
                )
            }
        }
    }

    /**
     * One follow-up chunk of a resource stream, carried in the base64 text together with a flag
     * telling whether the stream is now closed; unlike ResourceStreamStart it holds no stream id
     * or size.
     */
    class ResourceStreamNext constructor(

        /** true if the stream has been closed */
        val done: Boolean,

        /** Chunk of binary data that was read */
        val base64: String,
    ): ReaderPublicationIncomingResponse("IReaderPublicationResourceStreamNextResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("done")
            generator.writeBoolean(done)
            generator.writeFieldName("base64")
            generator.writeString(base64)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ResourceStreamNext {

                val done = node.get("done")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'done'")
                // Only absence is rejected; Jackson's asBoolean gives a best-effort value for
                // anything else, for example false for a JSON null or an object.
                val parsedDone = done.asBoolean()
                val base64 = node.get("base64")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'base64'")
                // asText does not fail on wrong types, for example a JSON null yields the text
                // "null"; the chunk is passed on as given and not decoded here.
                val parsedBase64 = base64.asText()

                return ResourceStreamNext(
                    done = parsedDone,
                    base64 = parsedBase64,
                )
            }
        }
    }

    /**
     * Opens a resource stream: besides the first chunk and the closed flag it carries the stream
     * id and the total size in bytes, which may be null.
     */
    class ResourceStreamStart constructor(

        /** Stream id identifying the stream */
        val streamId: Int,

        /** The total resource size in bytes */
        val size: Long?,

        /** true if the stream has been closed */
        val done: Boolean,

        /** Chunk of binary data that was read */
        val base64: String,
    ): ReaderPublicationIncomingResponse("IReaderPublicationResourceStreamStartResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("streamId")
            generator.writeNumber(streamId)
            // A null size is still written, as an explicit JSON null, so the key is always
            // present; parse demands the key, so this method's output parses back.
            if(size != null) {
                generator.writeFieldName("size")
                generator.writeNumber(size)
            } else {
                generator.writeNullField("size")
            }
            generator.writeFieldName("done")
            generator.writeBoolean(done)
            generator.writeFieldName("base64")
            generator.writeString(base64)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ResourceStreamStart {

                val streamId = node.get("streamId")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'streamId'")
                // asInt gives 0 for a non-numeric value and truncates decimals, so 3.7 becomes 3;
                // only a missing streamId is rejected.
                val parsedStreamId = streamId.asInt()
                // The key must exist but may hold JSON null, which maps to a null size;
                // {"streamId":3,"size":null,"done":false,"base64":"..."} parses with size null,
                // while omitting "size" throws.
                val size = node.get("size")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'size'")
                val parsedSize = if (size.isNull) {
                    null
                } else {
                    // Any non-null value goes through asLong, so numeric text such as "2048" gives
                    // 2048 and a non-numeric value gives 0.
                    size.asLong()
                }
                val done = node.get("done")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'done'")
                val parsedDone = done.asBoolean()
                val base64 = node.get("base64")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'base64'")
                val parsedBase64 = base64.asText()

                return ResourceStreamStart(
                    streamId = parsedStreamId,
                    size = parsedSize,
                    done = parsedDone,
                    base64 = parsedBase64,
                )
            }
        }
    }

    /**
     * Returns a sync media timeline id for a TTS stream together with its data: the id is written
     * as a number, the data as a nested object, under the same keys as
     * CreateEpubSyncMediaTimeline.
     */
    class CreateTtsSyncMediaTimeline constructor(

        /** Sync media timeline id associated with the TTS stream */
        val syncMediaTimelineId: Int,

        /** Sync media timeline data */
        val syncMediaTimelineData: SyncMediaTimelineData,
    ): ReaderPublicationIncomingResponse("IReaderPublicationCreateTtsSyncMediaTimelineResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(syncMediaTimelineId)
            generator.writeFieldName("syncMediaTimelineData")
            generator.writeStartObject()
            syncMediaTimelineData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): CreateTtsSyncMediaTimeline {

                val syncMediaTimelineId = node.get("syncMediaTimelineId")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'syncMediaTimelineId'")
                val parsedSyncMediaTimelineId = syncMediaTimelineId.asInt()
                val syncMediaTimelineData = node.get("syncMediaTimelineData")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'syncMediaTimelineData'")
                // Checks run in field order and stop at the first failure, so a node missing both
                // fields reports only the id.
                if(syncMediaTimelineData !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineData. Actual: " + syncMediaTimelineData.toString())
                }
                val parsedSyncMediaTimelineData = SyncMediaTimelineData.parse(syncMediaTimelineData)

                return CreateTtsSyncMediaTimeline(
                    syncMediaTimelineId = parsedSyncMediaTimelineId,
                    syncMediaTimelineData = parsedSyncMediaTimelineData,
                )
            }
        }
    }

    /**
     * Same fields, keys and JSON layout as CreateTtsSyncMediaTimeline; only the type string
     * differs, so a receiver tells the two apart by type alone.
     */
    class CreateEpubSyncMediaTimeline constructor(

        /** Sync media timeline id associated with the created sync media timeline */
        val syncMediaTimelineId: Int,

        /** Sync media timeline data */
        val syncMediaTimelineData: SyncMediaTimelineData,
    ): ReaderPublicationIncomingResponse("IReaderPublicationCreateEpubSyncMediaTimelineResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(syncMediaTimelineId)
            generator.writeFieldName("syncMediaTimelineData")
            generator.writeStartObject()
            syncMediaTimelineData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): CreateEpubSyncMediaTimeline {

                val syncMediaTimelineId = node.get("syncMediaTimelineId")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'syncMediaTimelineId'")
                val parsedSyncMediaTimelineId = syncMediaTimelineId.asInt()
                val syncMediaTimelineData = node.get("syncMediaTimelineData")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'syncMediaTimelineData'")
                if(syncMediaTimelineData !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineData. Actual: " + syncMediaTimelineData.toString())
                }
                val parsedSyncMediaTimelineData = SyncMediaTimelineData.parse(syncMediaTimelineData)

                return CreateEpubSyncMediaTimeline(
                    syncMediaTimelineId = parsedSyncMediaTimelineId,
                    syncMediaTimelineData = parsedSyncMediaTimelineData,
                )
            }
        }
    }
}
