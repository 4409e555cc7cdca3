/*
 * Holds the per-element weights used by character-based page count estimation and converts them to
 * and from JSON with Jackson. serialize writes the four weight fields, and parse reads the same
 * field names back from an ObjectNode, so serialized output parses back to an equal value.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class EpubCharacterPageCountEstimationOptions(
   val audioElementWeight: Int = 50,
   val iframeElementWeight: Int = 50,
   val imageElementWeight: Int = 50,
   val videoElementWeight: Int = 50
){
   /**
    * Writes only name/value pairs, so the caller must call writeStartObject before and
    * writeEndObject after, as Character.serialize does.
    */
   @Throws(IOException::class)
   fun serialize(generator: JsonGenerator) {
      generator.writeFieldName("audioElementWeight")
      generator.writeNumber(this.audioElementWeight)
      generator.writeFieldName("iframeElementWeight")
      generator.writeNumber(this.iframeElementWeight)
      generator.writeFieldName("imageElementWeight")
      generator.writeNumber(this.imageElementWeight)
      generator.writeFieldName("videoElementWeight")
      generator.writeNumber(this.videoElementWeight)
   }

   companion object {
      fun parse(node: ObjectNode): EpubCharacterPageCountEstimationOptions {
         val audioElementWeightNode = node["audioElementWeight"]
         // A missing key gives 50, the same as the constructor default, so an empty object {}
         // parses to all-default options.
         val audioElementWeight = audioElementWeightNode?.asInt() ?: 50
         val iframeElementWeightNode = node["iframeElementWeight"]
         val iframeElementWeight = iframeElementWeightNode?.asInt() ?: 50
         val imageElementWeightNode = node["imageElementWeight"]
         val imageElementWeight = imageElementWeightNode?.asInt() ?: 50
         val videoElementWeightNode = node["videoElementWeight"]
         val videoElementWeight = videoElementWeightNode?.asInt() ?: 50
         return EpubCharacterPageCountEstimationOptions(audioElementWeight, iframeElementWeight, imageElementWeight, videoElementWeight)
      }
   }
}
