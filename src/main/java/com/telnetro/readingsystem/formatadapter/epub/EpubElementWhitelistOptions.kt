/*
 * Carries lists of attribute and tag names and moves them to and from JSON through Jackson.
 * serialize emits each list as a JSON array of strings inside an object the caller opens and
 * closes, and parse rebuilds both lists from an ObjectNode.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException
import java.util.ArrayList

data class EpubElementWhitelistOptions(
   val attributeNames: List<String> = emptyList(),
   val tagNames: List<String> = emptyList()
){
   @Throws(IOException::class)
   fun serialize(generator: JsonGenerator) {
      // Empty lists are still written as [], so both keys are always present in the output.
      generator.writeFieldName("attributeNames")
      generator.writeStartArray()
      this.attributeNames.forEach { generator.writeString(it) }
      generator.writeEndArray()
      generator.writeFieldName("tagNames")
      generator.writeStartArray()
      this.tagNames.forEach { generator.writeString(it) }
      generator.writeEndArray()
   }

   companion object {
      fun parse(node: ObjectNode): EpubElementWhitelistOptions {
         val attributeNamesNode = node["attributeNames"]
         // A missing key gives an empty list, matching the constructor default.
         val attributeNames = if (attributeNamesNode == null) {
            emptyList()
         } else {
            val attributeNamesList: MutableList<String> = ArrayList(10)
            // Iterating the node visits array elements in order, and each becomes its asText()
            // value, so a number 5 is stored as the string "5".
            for (item in attributeNamesNode) {
               attributeNamesList.add(item.asText())
            }
            attributeNamesList
         }
         val tagNamesNode = node["tagNames"]
         val tagNames = if (tagNamesNode == null) {
            emptyList()
         } else {
            val tagNamesList: MutableList<String> = ArrayList(10)
            for (item in tagNamesNode) {
               tagNamesList.add(item.asText())
            }
            tagNamesList
         }
         return EpubElementWhitelistOptions(attributeNames, tagNames)
      }
   }
}
