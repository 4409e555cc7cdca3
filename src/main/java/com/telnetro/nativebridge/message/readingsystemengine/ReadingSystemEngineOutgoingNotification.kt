/*
 * Defines the JSON messages of the reading-system engine as a sealed hierarchy whose subclasses
 * each fix their own type string. Each subclass's companion `parse` reads one `ObjectNode` and
 * throws `IOException` when a required property is absent. Its `serialize` writes the matching
 * fields back out, so parsing and serializing mirror each other field by field. Every `serialize`
 * calls the superclass first and then appends fields, so the caller must already have opened a
 * JSON object on the generator and must close it afterwards.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The type string is handed up to `NativeBridgeMessage` unchanged, and each subclass passes one
 * fixed literal that names its message kind.
 */
sealed class ReadingSystemEngineOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    class UnloadPublication(val publicationId: Int) : ReadingSystemEngineOutgoingNotification(
        type = "IReadingSystemEngineUnloadPublicationNotification"
    ) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): UnloadPublication {
                // Only an absent key raises the error. Jackson's `asInt` turns a present but
                // non-numeric value, such as a string or JSON null, into 0 instead of failing.
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing UnloadPublication: 'publicationId'")

                return UnloadPublication(publicationId = publicationId)
            }
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // The superclass writes its fields before `publicationId`, and both land inside the
            // same object that the caller opened.
            super.serialize(generator)


            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
        }
    }

    class DestroySyncMediaPlayer(val playerId: Int) : ReadingSystemEngineOutgoingNotification(
        type = "IReadingSystemEngineDestroySyncMediaPlayerNotification"
    ) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DestroySyncMediaPlayer {
                val playerId = node.get("playerId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing DestroySyncMediaPlayer: 'playerId'")

                // The result carries only the player id, and any other properties in the node are
                // ignored.
                return DestroySyncMediaPlayer(playerId = playerId)
            }
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)


            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
        }
    }

    class CreateSyncMediaPlayer(
        val options: SyncMediaPlayerInitOptions? = null,
        val playerId: Int,
        val syncMediaTimelineId: Int
    ) : ReadingSystemEngineOutgoingNotification(
        type = "IReadingSystemEngineCreateSyncMediaPlayerNotification"
    ) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): CreateSyncMediaPlayer {
                // The options are optional, so a missing key yields null. A JSON null value is not
                // an `ObjectNode` and is therefore rejected like any other non-object value.
                val options = node.get("options")?.let {
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing SyncMediaPlayerInitOptions. Actual: ${it.toString()}")
                    }

                    SyncMediaPlayerInitOptions.parse(it)
                }

                val playerId = node.get("playerId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreateSyncMediaPlayer: 'playerId'")

                // The timeline id is required just like `playerId`, so a node holding only
                // `playerId` and `options` still fails here.
                val syncMediaTimelineId = node.get("syncMediaTimelineId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreateSyncMediaPlayer: 'syncMediaTimelineId'")

                return CreateSyncMediaPlayer(options = options, playerId = playerId, syncMediaTimelineId = syncMediaTimelineId)
            }
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // A null `options` is left out entirely rather than written as JSON null, so parsing
            // the output gives null again.
            if (options != null) {
                generator.writeFieldName("options")
                // The nested `serialize` writes bare fields, so this method opens and closes the
                // braces around them. Without that, the option fields would spill into the outer
                // message.
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)

            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(syncMediaTimelineId)
        }
    }

    class Configuration(
        val licenseOptions: ReadingSystemEngineLicenseOptions,
        val webClientOptions: WebClientOptions
    ) : ReadingSystemEngineOutgoingNotification(
        type = "IReadingSystemEngineConfigurationNotification"
    ) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Configuration {
                // Both option objects are required. A missing key falls through to the elvis
                // throw, and a present non-object throws inside `let` before the nested parser
                // runs.
                val licenseOptions = node.get("licenseOptions")?.let {
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReadingSystemEngineLicenseOptions. Actual: ${it.toString()}")
                    }

                    ReadingSystemEngineLicenseOptions.parse(it)
                }
                    ?: throw IOException("JsonParser: Property missing when parsing Configuration: 'licenseOptions'")

                val webClientOptions = node.get("webClientOptions")?.let {
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing WebClientOptions. Actual: ${it.toString()}")
                    }

                    WebClientOptions.parse(it)
                }
                    ?: throw IOException("JsonParser: Property missing when parsing Configuration: 'webClientOptions'")

                return Configuration(licenseOptions = licenseOptions, webClientOptions = webClientOptions)
            }
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)


            // Unlike `options` above, both nested objects are always written because the
            // constructor never allows them to be null.
            generator.writeFieldName("licenseOptions")
            generator.writeStartObject()
            licenseOptions.serialize(generator)
            generator.writeEndObject()

            generator.writeFieldName("webClientOptions")
            generator.writeStartObject()
            webClientOptions.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * The sealed base adds no fields of its own and only defers to `NativeBridgeMessage`, which is
     * what each subclass's `super.serialize` call reaches.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
}
