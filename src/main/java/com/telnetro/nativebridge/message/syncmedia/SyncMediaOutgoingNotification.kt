/*
 * Models the sync-media notifications that the native bridge sends. Each kind is a subclass of one
 * sealed base, and each subclass fixes its message type string through the protected constructor.
 * A subclass writes itself field by field into a Jackson JsonGenerator after letting the base
 * write first. It rebuilds itself from an ObjectNode through its companion parse, so serialize and
 * parse must agree on every field name. None of these serialize methods opens or closes the
 * message's own JSON object, but nested data objects are framed here with start and end object
 * calls, and every parse failure surfaces as an IOException.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Being sealed, the subclasses below are the complete set of these notifications, so a when over
 * this type can be exhaustive without an else branch.
 */
public sealed class SyncMediaOutgoingNotification : NativeBridgeMessage {
  /**
   * Protected so that only the subclasses can choose the type string; each one passes a fixed
   * literal ending in Notification up to NativeBridgeMessage.
   */
  protected constructor(type: String): super(type)

  /**
   * Adds nothing of its own; every subclass calls it first, so whatever the base writes comes
   * before the subclass fields.
   */
  override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)
  }

  /**
   * @property playerId The player ID.
   * @property method The synchronization method to use.
   * @property timelinePosition The timeline position to synchronize to. Optional.
   * @property locator The locator to synchronize to. Optional.
   */
  public class AttemptReaderViewSynchronization : SyncMediaOutgoingNotification {
    public val playerId: Int
    public val method: SyncMediaReaderViewSynchronizationMethod
    public val timelinePosition: SyncMediaTimelinePositionData?
    public val locator: SimpleLocatorData?

    public constructor(playerId: Int, method: SyncMediaReaderViewSynchronizationMethod, timelinePosition: SyncMediaTimelinePositionData?, locator: SimpleLocatorData?): super("ISyncMediaAttemptReaderViewSynchronizationNotification") {
      this.playerId = playerId
      this.method = method
      this.timelinePosition = timelinePosition
      this.locator = locator
    }

    /**
     * Nullable members are written as an explicit JSON null rather than left out, because parse
     * below rejects a payload that lacks either key.
     */
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(this.playerId)
      generator.writeFieldName("method")
      // The method is written straight after its field name with no object framing, whereas
      // timelinePosition and locator below are serialized inside an object that this method opens
      // and closes.
      method.serialize(generator)
      if (timelinePosition != null) {
        generator.writeFieldName("timelinePosition")
        generator.writeStartObject()
        // timelinePosition is a val, so the null check above smart-casts it to non-null here
        // without needing !!.
        timelinePosition.serialize(generator)
        generator.writeEndObject()
      } else {
        generator.writeNullField("timelinePosition")
      }
      if (locator != null) {
        generator.writeFieldName("locator")
        generator.writeStartObject()
        locator.serialize(generator)
        generator.writeEndObject()
      } else {
        generator.writeNullField("locator")
      }
    }

    public companion object {
      /**
       * Reverses serialize: every key must be present, and a missing one throws an IOException
       * naming it; when several are missing, the first in reading order is reported.
       */
      public fun parse(node: ObjectNode): AttemptReaderViewSynchronization {
        // asInt coerces instead of checking the type, so 12 or the text "12" both yield 12, while
        // a JSON null or non-numeric text yields 0 without any error.
        val playerId: Int = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing AttemptReaderViewSynchronization: 'playerId'")
        val method: SyncMediaReaderViewSynchronizationMethod = node.get("method")?.let { SyncMediaReaderViewSynchronizationMethod.Companion.parse(it) } ?: throw IOException("JsonParser: Property missing when parsing AttemptReaderViewSynchronization: 'method'")
        val timelinePositionNode: JsonNode = node.get("timelinePosition") ?: throw IOException("JsonParser: Property missing when parsing AttemptReaderViewSynchronization: 'timelinePosition'")
        // Three cases: JSON null becomes Kotlin null, an object goes to
        // SyncMediaTimelinePositionData.parse, and anything else, such as the number 5, throws
        // with the offending JSON in the message. An absent key was already rejected above, so
        // null here can only come from an explicit null.
        val timelinePosition: SyncMediaTimelinePositionData? = timelinePositionNode.let { if (it.isNull) null else if (it is ObjectNode) SyncMediaTimelinePositionData.Companion.parse(it) else throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + it.toString()) }
        val locatorNode: JsonNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing AttemptReaderViewSynchronization: 'locator'")
        // Same three-way handling as timelinePosition, applied to the locator.
        val locator: SimpleLocatorData? = locatorNode.let { if (it.isNull) null else if (it is ObjectNode) SimpleLocatorData.Companion.parse(it) else throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + it.toString()) }
        return AttemptReaderViewSynchronization(playerId = playerId, method = method, timelinePosition = timelinePosition, locator = locator)
      }
    }
  }

  /**
   * Pause and Play carry identical fields and differ only in their type string, so that string
   * alone tells the receiver which action is meant.
   */
  public class Pause : SyncMediaOutgoingNotification {
    public val playerId: Int
    public val pausedStateCounter: Int

    public constructor(playerId: Int, pausedStateCounter: Int): super("ISyncMediaPauseNotification") {
      this.playerId = playerId
      this.pausedStateCounter = pausedStateCounter
    }

    /**
     * Writes playerId and then pausedStateCounter; parse reads the same keys, so renaming a key on
     * one side requires the same change on the other.
     */
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(this.playerId)
      generator.writeFieldName("pausedStateCounter")
      generator.writeNumber(this.pausedStateCounter)
    }

    public companion object {
      /**
       * Both keys are required; a payload holding only playerId throws an error naming
       * pausedStateCounter.
       */
      public fun parse(node: ObjectNode): Pause {
        val playerId: Int = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing Pause: 'playerId'")
        val pausedStateCounter: Int = node.get("pausedStateCounter")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing Pause: 'pausedStateCounter'")
        return Pause(playerId = playerId, pausedStateCounter = pausedStateCounter)
      }
    }
  }

  /**
   * Mirror of Pause with its own type string; keep the two in step when their fields change.
   */
  public class Play : SyncMediaOutgoingNotification {
    public val playerId: Int
    public val pausedStateCounter: Int

    public constructor(playerId: Int, pausedStateCounter: Int): super("ISyncMediaPlayNotification") {
      this.playerId = playerId
      this.pausedStateCounter = pausedStateCounter
    }

    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(this.playerId)
      generator.writeFieldName("pausedStateCounter")
      generator.writeNumber(this.pausedStateCounter)
    }

    public companion object {
      public fun parse(node: ObjectNode): Play {
        val playerId: Int = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing Play: 'playerId'")
        val pausedStateCounter: Int = node.get("pausedStateCounter")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing Play: 'pausedStateCounter'")
        return Play(playerId = playerId, pausedStateCounter = pausedStateCounter)
      }
    }
  }

  /**
   * @property playerId The player ID.
   * @property approximateElapsedTimeMs The approximate elapsed time to seek to, in milliseconds.
   */
  public class SeekToApproximateElapsedTime : SyncMediaOutgoingNotification {
    public val playerId: Int
    public val approximateElapsedTimeMs: Int

    public constructor(playerId: Int, approximateElapsedTimeMs: Int): super("ISyncMediaSeekToApproximateElapsedTimeNotification") {
      this.playerId = playerId
      this.approximateElapsedTimeMs = approximateElapsedTimeMs
    }

    /**
     * The time is written as a whole number of milliseconds, so a position of 1.5 seconds must be
     * passed in as 1500.
     */
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(this.playerId)
      generator.writeFieldName("approximateElapsedTimeMs")
      generator.writeNumber(this.approximateElapsedTimeMs)
    }

    public companion object {
      public fun parse(node: ObjectNode): SeekToApproximateElapsedTime {
        val playerId: Int = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SeekToApproximateElapsedTime: 'playerId'")
        // A fractional JSON value such as 1500.7 is truncated by asInt to 1500, not rounded.
        val approximateElapsedTimeMs: Int = node.get("approximateElapsedTimeMs")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SeekToApproximateElapsedTime: 'approximateElapsedTimeMs'")
        return SeekToApproximateElapsedTime(playerId = playerId, approximateElapsedTimeMs = approximateElapsedTimeMs)
      }
    }
  }

  /**
   * Carries only the player ID; the seek direction is expressed solely by the type string, in the
   * same layout as SeekToPreviousSegment.
   */
  public class SeekToNextSegment : SyncMediaOutgoingNotification {
    public val playerId: Int

    public constructor(playerId: Int): super("ISyncMediaSeekToNextSegmentNotification") {
      this.playerId = playerId
    }

    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(this.playerId)
    }

    public companion object {
      public fun parse(node: ObjectNode): SeekToNextSegment {
        // Only playerId is read, so any extra keys in the node are ignored.
        val playerId: Int = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SeekToNextSegment: 'playerId'")
        return SeekToNextSegment(playerId = playerId)
      }
    }
  }

  public class SeekToPreviousSegment : SyncMediaOutgoingNotification {
    public val playerId: Int

    public constructor(playerId: Int): super("ISyncMediaSeekToPreviousSegmentNotification") {
      this.playerId = playerId
    }

    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(this.playerId)
    }

    public companion object {
      public fun parse(node: ObjectNode): SeekToPreviousSegment {
        val playerId: Int = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SeekToPreviousSegment: 'playerId'")
        return SeekToPreviousSegment(playerId = playerId)
      }
    }
  }

  /**
   * Unlike AttemptReaderViewSynchronization, this position is non-null, so serialize never writes
   * null for it.
   */
  public class SeekToTimelinePosition : SyncMediaOutgoingNotification {
    public val playerId: Int
    public val timelinePositionData: SyncMediaTimelinePositionData

    public constructor(playerId: Int, timelinePositionData: SyncMediaTimelinePositionData): super("ISyncMediaSeekToTimelinePositionNotification") {
      this.playerId = playerId
      this.timelinePositionData = timelinePositionData
    }

    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(this.playerId)
      generator.writeFieldName("timelinePositionData")
      // The position data is framed in its own object because its serialize writes into an object
      // opened here, just as in AttemptReaderViewSynchronization.
      generator.writeStartObject()
      timelinePositionData.serialize(generator)
      generator.writeEndObject()
    }

    public companion object {
      public fun parse(node: ObjectNode): SeekToTimelinePosition {
        val playerId: Int = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SeekToTimelinePosition: 'playerId'")
        // A JSON null here is not an ObjectNode, so it throws the "Expected an object" error
        // rather than the missing-property one; only an absent key produces the latter.
        val timelinePositionData: SyncMediaTimelinePositionData = node.get("timelinePositionData")?.let { if (it is ObjectNode) SyncMediaTimelinePositionData.Companion.parse(it) else throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + it.toString()) } ?: throw IOException("JsonParser: Property missing when parsing SeekToTimelinePosition: 'timelinePositionData'")
        return SeekToTimelinePosition(playerId = playerId, timelinePositionData = timelinePositionData)
      }
    }
  }

  public class SetManagedReaderViewSynchronizationOptions : SyncMediaOutgoingNotification {
    public val playerId: Int
    public val options: SyncMediaManagedReaderViewSynchronizationOptions?

    public constructor(playerId: Int, options: SyncMediaManagedReaderViewSynchronizationOptions?): super("ISyncMediaSetManagedReaderViewSynchronizationOptionsNotification") {
      this.playerId = playerId
      this.options = options
    }

    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(this.playerId)
      // A null options value goes out as an explicit null and parses back to null; a non-null
      // value is framed in an object like the nested data above.
      if (options != null) {
        generator.writeFieldName("options")
        generator.writeStartObject()
        options.serialize(generator)
        generator.writeEndObject()
      } else {
        generator.writeNullField("options")
      }
    }

    public companion object {
      public fun parse(node: ObjectNode): SetManagedReaderViewSynchronizationOptions {
        val playerId: Int = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SetManagedReaderViewSynchronizationOptions: 'playerId'")
        // The key must exist even when its value is null, matching serialize, which always writes
        // it.
        val optionsNode: JsonNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing SetManagedReaderViewSynchronizationOptions: 'options'")
        // Accepts only null or an object; an array or a scalar such as true throws with the
        // received JSON in the message.
        val options: SyncMediaManagedReaderViewSynchronizationOptions? = optionsNode.let { if (it.isNull) null else if (it is ObjectNode) SyncMediaManagedReaderViewSynchronizationOptions.Companion.parse(it) else throw IOException("JsonParser: Expected an object when parsing SyncMediaManagedReaderViewSynchronizationOptions. Actual: " + it.toString()) }
        return SetManagedReaderViewSynchronizationOptions(playerId = playerId, options = options)
      }
    }
  }

  public class SetMuted : SyncMediaOutgoingNotification {
    public val playerId: Int
    public val muted: Boolean

    public constructor(playerId: Int, muted: Boolean): super("ISyncMediaSetMutedNotification") {
      this.playerId = playerId
      this.muted = muted
    }

    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(this.playerId)
      generator.writeFieldName("muted")
      generator.writeBoolean(this.muted)
    }

    public companion object {
      public fun parse(node: ObjectNode): SetMuted {
        val playerId: Int = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SetMuted: 'playerId'")
        // asBoolean returns true for JSON true, for the text "true" and for a non-zero number, and
        // it returns false for JSON null or other text, without throwing.
        val muted: Boolean = node.get("muted")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing SetMuted: 'muted'")
        return SetMuted(playerId = playerId, muted = muted)
      }
    }
  }

  public class SetPlaybackRate : SyncMediaOutgoingNotification {
    public val playerId: Int
    public val playbackRate: Double

    public constructor(playerId: Int, playbackRate: Double): super("ISyncMediaSetPlaybackRateNotification") {
      this.playerId = playerId
      this.playbackRate = playbackRate
    }

    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(this.playerId)
      generator.writeFieldName("playbackRate")
      generator.writeNumber(this.playbackRate)
    }

    public companion object {
      public fun parse(node: ObjectNode): SetPlaybackRate {
        val playerId: Int = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'playerId'")
        // asDouble also accepts integer JSON, so 2 parses as 2.0. No range check is applied on
        // either side, so a zero or negative rate is carried through unchanged.
        val playbackRate: Double = node.get("playbackRate")?.asDouble() ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'playbackRate'")
        return SetPlaybackRate(playerId = playerId, playbackRate = playbackRate)
      }
    }
  }

  public class SetReaderViewSynchronizationWaitBehavior : SyncMediaOutgoingNotification {
    public val playerId: Int
    public val behavior: SyncMediaReaderViewSynchronizationWaitBehavior

    public constructor(playerId: Int, behavior: SyncMediaReaderViewSynchronizationWaitBehavior): super("ISyncMediaSetReaderViewSynchronizationWaitBehaviorNotification") {
      this.playerId = playerId
      this.behavior = behavior
    }

    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(this.playerId)
      generator.writeFieldName("behavior")
      // Like method above, the behavior writes its own value directly after the field name, with
      // no object framing around it.
      behavior.serialize(generator)
    }

    public companion object {
      public fun parse(node: ObjectNode): SetReaderViewSynchronizationWaitBehavior {
        val playerId: Int = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SetReaderViewSynchronizationWaitBehavior: 'playerId'")
        // The node reaches the companion parse with no null or object check, so that parse alone
        // decides which shapes are accepted; only an absent key is rejected here.
        val behavior: SyncMediaReaderViewSynchronizationWaitBehavior = node.get("behavior")?.let { SyncMediaReaderViewSynchronizationWaitBehavior.Companion.parse(it) } ?: throw IOException("JsonParser: Property missing when parsing SetReaderViewSynchronizationWaitBehavior: 'behavior'")
        return SetReaderViewSynchronizationWaitBehavior(playerId = playerId, behavior = behavior)
      }
    }
  }

  public class SetVolume : SyncMediaOutgoingNotification {
    public val playerId: Int
    public val volume: Double

    public constructor(playerId: Int, volume: Double): super("ISyncMediaSetVolumeNotification") {
      this.playerId = playerId
      this.volume = volume
    }

    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(this.playerId)
      generator.writeFieldName("volume")
      // Volume is not range-checked on either side, so a value such as 1.5 or -1 is written out
      // exactly as given.
      generator.writeNumber(this.volume)
    }

    public companion object {
      public fun parse(node: ObjectNode): SetVolume {
        val playerId: Int = node.get("playerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SetVolume: 'playerId'")
        // asDouble turns a non-numeric value into 0.0 rather than failing, so a malformed volume
        // arrives as 0.0.
        val volume: Double = node.get("volume")?.asDouble() ?: throw IOException("JsonParser: Property missing when parsing SetVolume: 'volume'")
        return SetVolume(playerId = playerId, volume = volume)
      }
    }
  }
}
