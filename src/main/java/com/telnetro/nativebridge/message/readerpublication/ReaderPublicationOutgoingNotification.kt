/*
 * Defines the outgoing notifications for reader publication IPC as a sealed hierarchy: one naming
 * a sync media timeline by id to destroy, and two applying EPUB or PDF options to a publication by
 * id. Each subclass writes itself through serialize after NativeBridgeMessage has written the base
 * fields into an object the caller has opened. Each can be rebuilt from an ObjectNode through its
 * companion parse. Parse requires every property to be present, requires options to be a JSON
 * object and hands them to the options type's own parse; the type string is not read there.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * ReaderPublicationOutgoingNotification is an intermediate class which is extended by subclasses describing IPC
 * outgoing notifications. This class is subclassed by the following:
 *
 * * {@link ReaderPublicationOutgoingNotification.SetEpubOptions}
 *
 * * {@link ReaderPublicationOutgoingNotification.SetPdfOptions}
 *
 * * {@link ReaderPublicationOutgoingNotification.DestroySyncMediaTimeline}
 */
sealed class ReaderPublicationOutgoingNotification constructor(

    /** Message type */
    type: String,
): NativeBridgeMessage(type) {

    /**
     * Only forwards to NativeBridgeMessage so the shared fields come first; each subclass calls it
     * before adding its own.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Holds only the id of the timeline to destroy, written as a JSON number under
     * "syncMediaTimelineId".
     */
    class DestroySyncMediaTimeline constructor(

        /** Sync media timeline id identifying a sync media timeline */
        val syncMediaTimelineId: Int,
    ): ReaderPublicationOutgoingNotification("IReaderPublicationDestroySyncMediaTimelineNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(syncMediaTimelineId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DestroySyncMediaTimeline {

                val syncMediaTimelineId = node.get("syncMediaTimelineId")
                    ?: throw IOException("JsonParser: Property missing when parsing DestroySyncMediaTimeline: 'syncMediaTimelineId'")
                // Only a missing key throws; asInt maps a non-numeric value to 0 and a decimal
                // such as 5.9 to 5.
                val parsedSyncMediaTimelineId = syncMediaTimelineId.asInt()

                return DestroySyncMediaTimeline(
                    syncMediaTimelineId = parsedSyncMediaTimelineId,
                )
            }
        }
    }

    /**
     * Pairs a publication id with EPUB options; EpubReaderPublicationOptions writes the option
     * fields between braces opened and closed here.
     */
    class SetEpubOptions constructor(

        /** Id identifying a publication */
        val publicationId: Int,

        /** Options object to apply to the publication identified with the publication id */
        val options: EpubReaderPublicationOptions,
    ): ReaderPublicationOutgoingNotification("IReaderPublicationSetEpubOptionsNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetEpubOptions {

                val publicationId = node.get("publicationId")
                    ?: throw IOException("JsonParser: Property missing when parsing SetEpubOptions: 'publicationId'")
                val parsedPublicationId = publicationId.asInt()
                val options = node.get("options")
                    ?: throw IOException("JsonParser: Property missing when parsing SetEpubOptions: 'options'")
                // A JSON null or scalar under "options" passes the presence check above, since get
                // returns a node for it, and is rejected here instead.
                if(options !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationOptions. Actual: " + options.toString())
                }
                val parsedOptions = EpubReaderPublicationOptions.parse(options)

                return SetEpubOptions(
                    publicationId = parsedPublicationId,
                    options = parsedOptions,
                )
            }
        }
    }

    /**
     * Same layout and keys as SetEpubOptions but with PDF options and its own type string, which
     * is the only thing that tells the two apart in JSON.
     */
    class SetPdfOptions constructor(

        /** Id identifying a publication */
        val publicationId: Int,

        /** Options object to apply to the publication identified with the publication id */
        val options: PdfReaderPublicationOptions,
    ): ReaderPublicationOutgoingNotification("IReaderPublicationSetPdfOptionsNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetPdfOptions {

                val publicationId = node.get("publicationId")
                    ?: throw IOException("JsonParser: Property missing when parsing SetPdfOptions: 'publicationId'")
                val parsedPublicationId = publicationId.asInt()
                val options = node.get("options")
                    ?: throw IOException("JsonParser: Property missing when parsing SetPdfOptions: 'options'")
                if(options !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PdfReaderPublicationOptions. Actual: " + options.toString())
                }
                // Validation of individual PDF option fields happens inside
                // PdfReaderPublicationOptions.parse, not here.
                val parsedOptions = PdfReaderPublicationOptions.parse(options)

                return SetPdfOptions(
                    publicationId = parsedPublicationId,
                    options = parsedOptions,
                )
            }
        }
    }
}
