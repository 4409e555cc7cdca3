/*
 * Maps the nine anchor positions to and from their snake_case wire strings through a custom string
 * serializer on the companion object. Unknown strings decode to null rather than failing, and a
 * null value serializes to nothing.
 */
package com.appsamurai.storyly.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = Position.Sericalizer::class)
internal enum class Position(val value: String) {
  TopLeft("top_left"),
  TopCenter("top_center"),
  TopRight("top_right"),
  Left("left"),
  Center("center"),
  Right("right"),
  BottomLeft("bottom_left"),
  BottomCenter("bottom_center"),
  BottomRight("bottom_right");

  companion object Sericalizer : KSerializer<Position?> {
    override val descriptor: SerialDescriptor =
      PrimitiveSerialDescriptor("Position", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Position? {
      // Matching is exact and case-sensitive: "top_left" gives TopLeft, while "Top_Left" or
      // "middle" fall to else and give null.
      return when (decoder.decodeString()) {
        TopLeft.value -> TopLeft
        TopCenter.value -> TopCenter
        TopRight.value -> TopRight
        Left.value -> Left
        Center.value -> Center
        Right.value -> Right
        BottomLeft.value -> BottomLeft
        BottomCenter.value -> BottomCenter
        BottomRight.value -> BottomRight
        else -> null
      }
    }

    override fun serialize(encoder: Encoder, value: Position?) {
      // A null value returns without calling the encoder, so nothing is emitted for it.
      if (value == null) return
      encoder.encodeString(value.value)
    }
  }

}
