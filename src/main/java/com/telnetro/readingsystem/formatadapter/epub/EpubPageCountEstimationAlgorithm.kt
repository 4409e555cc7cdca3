/*
 * Models the choice of page count estimation algorithm as a sealed hierarchy: FileSize has no
 * settings, and Character carries its weight options. serialize on the base writes the type
 * discriminator, and Character adds a nested options object after it. Neither parse reads the type
 * field, so the caller must pick the subclass first.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

sealed class EpubPageCountEstimationAlgorithm(
   val type: EpubPageCountEstimationAlgorithmType
) {
   @Throws(IOException::class)
   open fun serialize(generator: JsonGenerator) {
      generator.writeFieldName("type")
      this.type.serialize(generator)
   }

   class FileSize : EpubPageCountEstimationAlgorithm(EpubPageCountEstimationAlgorithmType.FILE_SIZE) {
      companion object {
         /**
          * The node is ignored because FileSize has no settings.
          */
         fun parse(node: ObjectNode): FileSize {
            return FileSize()
         }
      }
   }

   class Character(val options: EpubCharacterPageCountEstimationOptions = EpubCharacterPageCountEstimationOptions()) : EpubPageCountEstimationAlgorithm(EpubPageCountEstimationAlgorithmType.CHARACTERS) {
      @Throws(IOException::class)
      override fun serialize(generator: JsonGenerator) {
         // Calling super first puts the type field ahead of options in the output.
         super.serialize(generator)
         generator.writeFieldName("options")
         generator.writeStartObject()
         this.options.serialize(generator)
         generator.writeEndObject()
      }

      companion object {
         @Throws(IOException::class)
         fun parse(node: ObjectNode): Character {
            val optionsNode = node["options"]
            // A missing options key gives default weights, and an object is parsed. Any other
            // node, including a JSON null or an array, is rejected with an IOException.
            val options = if (optionsNode == null) {
               EpubCharacterPageCountEstimationOptions()
            } else if (optionsNode is ObjectNode) {
               EpubCharacterPageCountEstimationOptions.parse(optionsNode)
            } else {
               throw IOException("JsonParser: Expected an object when parsing EpubCharacterPageCountEstimationOptions. Actual: $optionsNode")
            }
            return Character(options)
         }
      }
   }
}
