/*
 * Lists the estimation algorithm kinds and maps each one to and from its JSON string value, which
 * the algorithm classes write as their type field.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class EpubPageCountEstimationAlgorithmType(val value: String) {
   FILE_SIZE("FILE_SIZE"),
   CHARACTERS("CHARACTERS");

   @Throws(IOException::class)
   fun serialize(generator: JsonGenerator) {
      generator.writeString(this.value)
   }

   companion object {
      /**
       * Maps each string value to its constant and is built once, on first use. Matching is exact
       * and case-sensitive, so "characters" throws.
       */
      private val valueMapper by lazy {
         val valueMapper = HashMap<String, EpubPageCountEstimationAlgorithmType>()
         EpubPageCountEstimationAlgorithmType.values().forEach {
            valueMapper[it.value] = it
         }
         valueMapper
      }

      @Throws(IOException::class)
      fun parse(node: JsonNode): EpubPageCountEstimationAlgorithmType {
         val value = valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EpubPageCountEstimationAlgorithmType: '$node'")
         return value
      }
   }
}
