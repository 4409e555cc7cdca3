/*
 * Converts the fixed set of sync media formats to and from their JSON string form. serialize
 * writes a constant's value. parse looks the node's text up in a map from value to constant, built
 * lazily the first time it is used.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class SyncMediaFormat(public val `value`: String) {
  CONTENT_BLOCK_TTS("CONTENT_BLOCK_TTS"),
  EPUB_MEDIA_OVERLAY("EPUB_MEDIA_OVERLAY"),
  ;

  public fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  public companion object {
    /**
     * If the text matches no constant's value, parse throws IOException and quotes the whole node
     * in the message.
     */
    public fun parse(node: JsonNode): SyncMediaFormat = valueMapper[node.asText()] ?:
        throw IOException("JsonParser: Unexpected enum value for SyncMediaFormat: '" + node.toString() + "'")
    private val valueMapper: Map<String, SyncMediaFormat> by lazy {
      val map: MutableMap<String, SyncMediaFormat> = mutableMapOf()
      enumValues<SyncMediaFormat>().forEach {
        map.put(it.value, it)
      }
      map
    }
  }
}
