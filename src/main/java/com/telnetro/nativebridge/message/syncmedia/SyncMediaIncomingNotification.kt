/*
 * Parses and writes the sync media notifications that travel over the native bridge, one nested
 * subclass per message type string. Each subclass has a companion parse that reads a Jackson
 * ObjectNode. It always needs an integer playerId, and most subclasses also need a nested object
 * ("event" or "state") that is handed to the matching engine-data type's own parse. Any missing
 * property or non-object nested value stops parsing with an IOException. serialize runs the other
 * way: it writes the base message output through super, then playerId, then the payload. It writes
 * field names only, so the caller must already have opened the enclosing JSON object and must
 * close it afterwards.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Sync media notifications passed over the native bridge, each identified by its message type.
 */
sealed class SyncMediaIncomingNotification(type: String) :
    NativeBridgeMessage(type) {

    /**
     * Every subclass calls this through super before writing its own fields, so the base message
     * output always comes ahead of the subclass fields within the same object.
     */
    open override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Carries the engine's error event data for one player, under the type
     * "ISyncMediaErrorNotification".
     */
    class Error(val playerId: Int, val event: SyncMediaErrorEngineEventData) : SyncMediaIncomingNotification("ISyncMediaErrorNotification") {

        companion object {
            /**
             * Reads from an object node that is already parsed; the caller is responsible for
             * picking this subclass for the node.
             */
            fun parse(node: ObjectNode): Error {                
                // node.get returns Kotlin null only when the key is absent, so only that case
                // throws. A JSON null or non-numeric text still reaches asInt and becomes 0;
                // numeric text such as "5" becomes 5, and 2.9 is truncated to 2.
                val playerId = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing Error: 'playerId'")
                // The raw node is kept here and its type is checked below, so an absent key and a
                // wrong type produce different error messages.
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing Error: 'event'")
                
                // The as? cast rejects arrays, scalars and JSON null, and the message includes the
                // offending node's text. Only a real object gets as far as
                // SyncMediaErrorEngineEventData.parse.
                return Error(
                    playerId = playerId,
                    event = SyncMediaErrorEngineEventData.parse(event as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaErrorEngineEventData. Actual: $event"))
                )
            }
        }

        /**
         * Produces the same property names that parse reads, so an instance written here can be
         * read back by parse.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            // The nested data's serialize is wrapped in its own start/end object, which implies it
            // writes only field entries. Removing either call would leave the JSON unbalanced.
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Pairs a player with pausedStateCounter and nests no object. Its shape is identical to
     * PlayEvent, and the two differ only in the type string passed to the base class.
     */
    class PausedEvent(val playerId: Int, val pausedStateCounter: Int) : SyncMediaIncomingNotification("ISyncMediaPausedEventNotification") {

        companion object {
            fun parse(node: ObjectNode): PausedEvent {                
                val playerId = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing PausedEvent: 'playerId'")
                // Both properties are required, and the counter follows the same asInt rules as
                // playerId.
                val pausedStateCounter = node.get("pausedStateCounter")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing PausedEvent: 'pausedStateCounter'")
                

                // For example, {"playerId": 3, "pausedStateCounter": 7} yields playerId 3 and
                // pausedStateCounter 7.
                return PausedEvent(playerId = playerId, pausedStateCounter = pausedStateCounter)
            }
        }

        /**
         * Writes both integers as flat fields, so the output above would be written back as
         * "playerId":3,"pausedStateCounter":7 after the base output.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("pausedStateCounter")
            generator.writeNumber(pausedStateCounter)
        }
    }

    /**
     * Carries the same two integers as PausedEvent under "ISyncMediaPlayEventNotification", so
     * only the message type tells the two apart.
     */
    class PlayEvent(val playerId: Int, val pausedStateCounter: Int) : SyncMediaIncomingNotification("ISyncMediaPlayEventNotification") {

        companion object {
            fun parse(node: ObjectNode): PlayEvent {                
                val playerId = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing PlayEvent: 'playerId'")
                // A missing pausedStateCounter fails even when playerId is present, and the error
                // names PlayEvent so it can be told apart from the PausedEvent failure.
                val pausedStateCounter = node.get("pausedStateCounter")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing PlayEvent: 'pausedStateCounter'")
                

                return PlayEvent(playerId = playerId, pausedStateCounter = pausedStateCounter)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("pausedStateCounter")
            generator.writeNumber(pausedStateCounter)
        }
    }

    /**
     * Reports a new reader view synchronization state for a player. The payload sits under
     * "state", not "event".
     */
    class ReaderViewSynchronizationStateChanged(val playerId: Int, val state: SyncMediaReaderViewSynchronizationStateData) : SyncMediaIncomingNotification("ISyncMediaReaderViewSynchronizationStateChangedNotification") {

        companion object {
            fun parse(node: ObjectNode): ReaderViewSynchronizationStateChanged {                
                val playerId = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ReaderViewSynchronizationStateChanged: 'playerId'")
                // The key looked up here must match the key written by serialize below. Renaming
                // only one of them would break round trips.
                val state = node.get("state") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewSynchronizationStateChanged: 'state'")
                
                return ReaderViewSynchronizationStateChanged(
                    playerId = playerId,
                    state = SyncMediaReaderViewSynchronizationStateData.parse(state as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaReaderViewSynchronizationStateData. Actual: $state"))
                )
            }
        }

        /**
         * Writes the state under the same "state" key that parse expects.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("state")
            // Wraps the state's fields in their own object, in the same way as the event-carrying
            // subclasses.
            generator.writeStartObject()
            state.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * The smallest notification: it holds only playerId and has no nested payload.
     */
    class Ready(val playerId: Int) : SyncMediaIncomingNotification("ISyncMediaReadyNotification") {

        companion object {
            /**
             * Any extra properties in the node are ignored; only a missing playerId fails.
             */
            fun parse(node: ObjectNode): Ready {                
                val playerId = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing Ready: 'playerId'")
                

                return Ready(playerId = playerId)
            }
        }

        /**
         * Writes just the base output and playerId.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
        }
    }

    /**
     * Seeked, Seeking and TimelinePositionChanged all share SyncMediaEngineEventData as their
     * payload type, so they differ only in their type strings.
     */
    class Seeked(val playerId: Int, val event: SyncMediaEngineEventData) : SyncMediaIncomingNotification("ISyncMediaSeekedNotification") {

        companion object {
            /**
             * The event node goes through the same object check as every other nested payload
             * before SyncMediaEngineEventData.parse sees it.
             */
            fun parse(node: ObjectNode): Seeked {                
                val playerId = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing Seeked: 'playerId'")
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing Seeked: 'event'")
                
                return Seeked(
                    playerId = playerId,
                    event = SyncMediaEngineEventData.parse(event as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $event"))
                )
            }
        }

        /**
         * Field order is playerId then event, which matches the order parse reads them in,
         * although JSON object keys carry no required order.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Uses the same payload as Seeked under the type "ISyncMediaSeekingNotification".
     */
    class Seeking(val playerId: Int, val event: SyncMediaEngineEventData) : SyncMediaIncomingNotification("ISyncMediaSeekingNotification") {

        companion object {
            /**
             * The error text names Seeking, so a failure can be told apart from one in Seeked even
             * though the checks are the same.
             */
            fun parse(node: ObjectNode): Seeking {                
                val playerId = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing Seeking: 'playerId'")
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing Seeking: 'event'")
                
                return Seeking(
                    playerId = playerId,
                    event = SyncMediaEngineEventData.parse(event as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $event"))
                )
            }
        }

        /**
         * Writes exactly as Seeked does, and only the base message type differs.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * The nested event uses its own segment-active data type rather than the shared engine event
     * type.
     */
    class SegmentActive(val playerId: Int, val event: SyncMediaSegmentActiveEngineEventData) : SyncMediaIncomingNotification("ISyncMediaSegmentActiveNotification") {

        companion object {
            /**
             * Hands the object to SyncMediaSegmentActiveEngineEventData.parse, so any further
             * checks on the payload happen there.
             */
            fun parse(node: ObjectNode): SegmentActive {                
                val playerId = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SegmentActive: 'playerId'")
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing SegmentActive: 'event'")
                
                return SegmentActive(
                    playerId = playerId,
                    event = SyncMediaSegmentActiveEngineEventData.parse(event as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentActiveEngineEventData. Actual: $event"))
                )
            }
        }

        /**
         * The nested event is written with the segment-active data's own serialize inside a new
         * object.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Carries the segment duration change data for one player under its own payload type.
     */
    class SegmentDurationChanged(val playerId: Int, val event: SyncMediaSegmentDurationChangedEngineEventData) : SyncMediaIncomingNotification("ISyncMediaSegmentDurationChangedNotification") {

        companion object {
            /**
             * Fails with an IOException naming SegmentDurationChanged when either key is absent.
             */
            fun parse(node: ObjectNode): SegmentDurationChanged {                
                val playerId = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SegmentDurationChanged: 'playerId'")
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing SegmentDurationChanged: 'event'")
                
                return SegmentDurationChanged(
                    playerId = playerId,
                    event = SyncMediaSegmentDurationChangedEngineEventData.parse(event as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentDurationChangedEngineEventData. Actual: $event"))
                )
            }
        }

        /**
         * Writes the same layout as the other event-carrying subclasses, with only the payload
         * type differing.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Shares the SyncMediaEngineEventData payload with Seeked and Seeking, under
     * "ISyncMediaTimelinePositionChangedNotification".
     */
    class TimelinePositionChanged(val playerId: Int, val event: SyncMediaEngineEventData) : SyncMediaIncomingNotification("ISyncMediaTimelinePositionChangedNotification") {

        companion object {
            /**
             * The checks here are the same as Seeked's; only the class named in the error text
             * changes.
             */
            fun parse(node: ObjectNode): TimelinePositionChanged {                
                val playerId = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing TimelinePositionChanged: 'playerId'")
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing TimelinePositionChanged: 'event'")
                
                return TimelinePositionChanged(
                    playerId = playerId,
                    event = SyncMediaEngineEventData.parse(event as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $event"))
                )
            }
        }

        /**
         * Writes playerId and then the event object after the base output.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Carries waiting-state event data, parsed by SyncMediaWaitingEngineEventData.
     */
    class Waiting(val playerId: Int, val event: SyncMediaWaitingEngineEventData) : SyncMediaIncomingNotification("ISyncMediaWaitingNotification") {

        companion object {
            /**
             * Like the other subclasses, this parse does not read the type string. The base class
             * receives the type as a constant through the constructor.
             */
            fun parse(node: ObjectNode): Waiting {                
                val playerId = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing Waiting: 'playerId'")
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing Waiting: 'event'")
                
                return Waiting(
                    playerId = playerId,
                    event = SyncMediaWaitingEngineEventData.parse(event as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaWaitingEngineEventData. Actual: $event"))
                )
            }
        }

        /**
         * The last subclass, serialized in the same playerId-then-payload order as the others.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            // Opens the nested object that SyncMediaWaitingEngineEventData.serialize fills. The
            // matching writeEndObject must follow it.
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }
    }
}
