/*
 * Keeps the CSS class names used for media overlay highlighting and converts them to and from
 * JSON. The ancestor class is optional and is written as an explicit JSON null when unset. Both
 * fallback classes are always written, and parse fills in fixed names when their keys are missing.
 * serialize writes fields only, so the caller must open and close the enclosing object.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class EpubMediaOverlayOptions(
   val activeElementAncestorClass: String? = null,
   val fallbackActiveElementClass: String = "-epub-media-overlay-active",
   val fallbackPlaybackActiveClass: String = "-epub-media-overlay-playing",
) {
   @Throws(IOException::class)
   fun serialize(generator: JsonGenerator) {
      // Null is written as a named null field rather than left out, so the key still appears and
      // parse maps it back to null.
      if (this.activeElementAncestorClass != null) {
         generator.writeFieldName("activeElementAncestorClass")
         generator.writeString(this.activeElementAncestorClass)
      } else {
         generator.writeNullField("activeElementAncestorClass")
      }
      generator.writeFieldName("fallbackActiveElementClass")
      generator.writeString(this.fallbackActiveElementClass)
      generator.writeFieldName("fallbackPlaybackActiveClass")
      generator.writeString(this.fallbackPlaybackActiveClass)
   }
   companion object {
      fun parse(node: ObjectNode): EpubMediaOverlayOptions {
         val activeElementAncestorClassNode = node["activeElementAncestorClass"]
         // Both a missing key and a JSON null give null; any other node becomes its text form.
         val activeElementAncestorClass = if (activeElementAncestorClassNode == null || activeElementAncestorClassNode.isNull) null else activeElementAncestorClassNode.asText()
         val fallbackActiveElementClassNode = node["fallbackActiveElementClass"]
         // A missing key falls back to the same name as the constructor default.
         val fallbackActiveElementClass = fallbackActiveElementClassNode?.asText() ?: "-epub-media-overlay-active"
         val fallbackPlaybackActiveClassNode = node["fallbackPlaybackActiveClass"]
         val fallbackPlaybackActiveClass = fallbackPlaybackActiveClassNode?.asText() ?: "-epub-media-overlay-playing"
         return EpubMediaOverlayOptions(activeElementAncestorClass, fallbackActiveElementClass, fallbackPlaybackActiveClass)
      }
   }
}
