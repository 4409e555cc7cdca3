/*
 * Holds five named string values and converts them to and from JSON with Jackson. serialize writes
 * the five name/value pairs, and parse reads them back from an ObjectNode by the same names, so
 * the two methods must keep their names in step. Parsing checks the names in declaration order and
 * throws IOException at the first one that is absent.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStylePalette(
    val accent: String,
    val backgroundDark: String,
    val backgroundLight: String,
    val foregroundDark: String,
    val foregroundLight: String
) {
    /**
     * Writes fields only, with no writeStartObject or writeEndObject, so the caller must open an
     * object before this call and close it afterwards; Jackson rejects writeFieldName when no
     * object is open.
     */
    fun serialize(generator: JsonGenerator) {
        
        
        generator.writeFieldName("accent")
        generator.writeString(accent)
      
        
        
        generator.writeFieldName("backgroundDark")
        generator.writeString(backgroundDark)
      
        
        
        generator.writeFieldName("backgroundLight")
        generator.writeString(backgroundLight)
      
        
        
        generator.writeFieldName("foregroundDark")
        generator.writeString(foregroundDark)
      
        
        
        generator.writeFieldName("foregroundLight")
        generator.writeString(foregroundLight)
      
    }

    companion object {
        /**
         * Each property is read into a nullable local inside its own run block, so a missing name
         * throws before anything is constructed; a name that is present with a JSON null value
         * does not count as missing and is handed to asText.
         */
        fun parse(node: ObjectNode): PublicationStylePalette {
            
            var accent: String? = null
            
            var backgroundDark: String? = null
            
            var backgroundLight: String? = null
            
            var foregroundDark: String? = null
            
            var foregroundLight: String? = null
            
            
            
            
            run {
                val src = node.get("accent") ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'accent'")
                // asText turns non-string values into text instead of failing, so a JSON number 12
                // is stored as the string "12".
                accent = (src).asText()
            }
            
            
                                        
            run {
                val src = node.get("backgroundDark") ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'backgroundDark'")
                backgroundDark = (src).asText()
            }
            
            
                                        
            run {
                val src = node.get("backgroundLight") ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'backgroundLight'")
                backgroundLight = (src).asText()
            }
            
            
                                        
            run {
                val src = node.get("foregroundDark") ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'foregroundDark'")
                foregroundDark = (src).asText()
            }
            
            
                                        
            run {
                val src = node.get("foregroundLight") ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'foregroundLight'")
                foregroundLight = (src).asText()
            }
            
            
                                        
            // These non-null assertions cannot fail, because each run block above either assigned
            // its variable or threw.
            return PublicationStylePalette(
                accent!!,
                backgroundDark!!,
                backgroundLight!!,
                foregroundDark!!,
                foregroundLight!!
            )
        }

    }
}
