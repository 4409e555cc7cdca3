/*
 * Holds a list of preserved TextAlignment values plus one default and converts them to and from
 * JSON with Jackson, with TextAlignment doing the per-value work in both directions. serialize
 * writes both fields into an object the caller has already opened, and parse requires both names
 * and throws IOException if either is absent.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleTextAlignmentOptions(
    val preserved: List<TextAlignment>,
    val defaultAlignment: TextAlignment
) {
    fun serialize(generator: JsonGenerator) {
        
        
        generator.writeFieldName("preserved")
        // The list is written in order, and parse maps the elements back in that same order.
        generator.writeStartArray()
        for (item in preserved) {
            item.serialize(generator)
        }
        generator.writeEndArray()
        
        
        
        generator.writeFieldName("defaultAlignment")
        defaultAlignment.serialize(generator)
      
    }

    companion object {
        fun parse(node: ObjectNode): PublicationStyleTextAlignmentOptions {
            
            var preserved: List<TextAlignment>? = null
            
            var defaultAlignment: TextAlignment? = null
            
            
            
            
            run {
                val src = node.get("preserved") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleTextAlignmentOptions: 'preserved'")
                // Iterates the node's children, so a JSON array maps each element through
                // TextAlignment.parse, while a scalar such as a string yields an empty list rather
                // than an error.
                preserved = (
                    
                    (src).map {
                        TextAlignment.parse(it)
                    }
                    
                        )
            }
            
            
                                        
            run {
                val src = node.get("defaultAlignment") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleTextAlignmentOptions: 'defaultAlignment'")
                defaultAlignment = TextAlignment.parse(src)
            }
            
            
                                        
            // Both variables are set by this point, because each run block either assigned its
            // variable or threw.
            return PublicationStyleTextAlignmentOptions(
                preserved!!,
                defaultAlignment!!
            )
        }

    }
}
