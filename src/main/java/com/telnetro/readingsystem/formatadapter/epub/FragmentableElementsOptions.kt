/*
 * Moves a default flag, two selector lists and a list of style rules between a Jackson ObjectNode
 * and JSON output. parse requires only allowByDefault, uses empty lists for absent keys and hands
 * each blacklistStyles object to FragmentableElementsOptionStyleRule.parse; serialize writes every
 * field into an object the caller has already opened.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class FragmentableElementsOptions(
  val allowByDefault: Boolean,
  val blacklistSelectors: List<String> = listOf(),
  val blacklistStyles: List<FragmentableElementsOptionStyleRule> = listOf(),
  val whitelistSelectors: List<String> = listOf()
) {
  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): FragmentableElementsOptions {
      // The only required key; if it is missing, the whole parse fails with an IOException.
      var allowByDefaultNode = node.get("allowByDefault") ?: throw IOException("JsonParser: Property missing when parsing FragmentableElementsOptions: 'allowByDefault'")
      val allowByDefault = allowByDefaultNode.asBoolean()

      // Starts as the constructor's empty default, so an absent key and an empty array give the
      // same result.
      var blacklistSelectors: List<String> = listOf()
      val blacklistSelectorsNode = node.get("blacklistSelectors")
      if (blacklistSelectorsNode != null) {
        blacklistSelectors = blacklistSelectorsNode.map { it.asText() }
      }

      var blacklistStyles: List<FragmentableElementsOptionStyleRule> = listOf()
      val blacklistStylesNode = node.get("blacklistStyles")
      if (blacklistStylesNode != null) {
        // Every element must be an object; a single string in the array fails the parse, unlike
        // the selector lists, where elements are just turned into text.
        blacklistStyles = blacklistStylesNode.map { input ->
          if (input !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing FragmentableElementsOptionStyleRule. Actual: $input")
          FragmentableElementsOptionStyleRule.parse(input)
        }
      }

      var whitelistSelectors: List<String> = listOf()
      val whitelistSelectorsNode = node.get("whitelistSelectors")
      if (whitelistSelectorsNode != null) {
        whitelistSelectors = whitelistSelectorsNode.map { it.asText() }
      }

      return FragmentableElementsOptions(allowByDefault, blacklistSelectors, blacklistStyles, whitelistSelectors)
    }
  }

  /**
   * All three lists are written even when empty, so parsing {"allowByDefault": true} and
   * serializing it adds three empty arrays.
   */
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("allowByDefault")
    generator.writeBoolean(this.allowByDefault)

    generator.writeFieldName("blacklistSelectors")
    generator.writeStartArray()
    for (selector in blacklistSelectors) {
      generator.writeString(selector)
    }
    generator.writeEndArray()

    generator.writeFieldName("blacklistStyles")
    generator.writeStartArray()
    for (style in blacklistStyles) {
      generator.writeStartObject()
      style.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()

    generator.writeFieldName("whitelistSelectors")
    generator.writeStartArray()
    for (selector in whitelistSelectors) {
      generator.writeString(selector)
    }
    generator.writeEndArray()
  }
}
