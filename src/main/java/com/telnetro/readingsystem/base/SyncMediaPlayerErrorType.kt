package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class SyncMediaPlayerErrorType(public val `value`: String) {
  /**
   * The media type is not supported by the player.
   */
  MEDIA_NOT_SUPPORTED("MEDIA_NOT_SUPPORTED"),
  /**
   * Playback of the requested media is not allowed.
   */
  PLAYBACK_NOT_ALLOWED("PLAYBACK_NOT_ALLOWED"),
  /**
   * Media load error.
   */
  MEDIA_LOAD_ERROR("MEDIA_LOAD_ERROR"),
  /**
   * An unknown error has occurred.
   */
  UNKNOWN_ERROR("UNKNOWN_ERROR"),
  ;

  /**
   * Writes the bare value string, which parse maps back to the same constant.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  public companion object {
    /**
     * The error text contains the node's JSON form, so a string value appears in quotes inside the
     * single quotes.
     */
    public fun parse(node: JsonNode): SyncMediaPlayerErrorType = valueMapper[node.asText()] ?:
        throw IOException("JsonParser: Unexpected enum value for SyncMediaPlayerErrorType: '"
        + node.toString() + "'")
    /**
     * Filled lazily from every constant, so a newly added constant can be parsed without further
     * changes.
     */
    private val valueMapper: Map<String, SyncMediaPlayerErrorType> by lazy {
      val map: MutableMap<String, SyncMediaPlayerErrorType> = mutableMapOf()
      enumValues<SyncMediaPlayerErrorType>().forEach {
        map.put(it.value, it)
      }
      map
    }
  }
}
