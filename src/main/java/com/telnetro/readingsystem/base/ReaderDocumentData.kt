/*
 * Carries the spine-related facts about one ReaderDocument and converts them to and from JSON
 * through Jackson. serialize writes five fields into an object the caller has opened and hands
 * list items to SyncMediaFormat and the nested locator to SimpleLocatorData. parse reads the same
 * names back in the same order and throws IOException at the first absent one. Because the nested
 * values are encoded by their own types in both directions, those types' formats must stay in step
 * with this one.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Basic information about a spine item inside a publication
 */
data class ReaderDocumentData(
    
    /**
     * The sync media formats that this ReaderDocument natively supports.
     */
    val availableSyncMediaFormats: List<SyncMediaFormat>,
    
    /**
     * The numerical index that this ReaderDocument has in the spine.
     */
    val indexInSpine: Int,
    
    /**
     * A locator that represents the spine item represented by this ReaderDocument.
     */
    val locator: SimpleLocatorData,
    
    /**
     * Whether or not this ReaderDocument is reflowable.
     */
    val reflowable: Boolean,
    
    /**
     * The spine item index that this reader document element has been compiled from.
     */
    val sourceContentDocumentIndexInSpine: Int
) {
    /**
     * Fields go straight into the caller's open object; only locator gets its own start and end
     * pair, so it appears as a nested JSON object.
     */
    fun serialize(generator: JsonGenerator) {
        
        
        generator.writeFieldName("availableSyncMediaFormats")
        generator.writeStartArray()
        for (item in availableSyncMediaFormats) {
            item.serialize(generator)
        }
        generator.writeEndArray()
        
        
        
        generator.writeFieldName("indexInSpine")
        generator.writeNumber(indexInSpine)
      
        
        
        generator.writeFieldName("locator")
        // writeStartObject and writeEndObject are placed here because locator.serialize is called
        // inside the pair, so its output lands in this nested object.
        generator.writeStartObject()
        locator.serialize(generator)
        generator.writeEndObject()
      
        
        
        generator.writeFieldName("reflowable")
        generator.writeBoolean(reflowable)
      
        
        
        generator.writeFieldName("sourceContentDocumentIndexInSpine")
        generator.writeNumber(sourceContentDocumentIndexInSpine)
      
    }

    companion object {
        fun parse(node: ObjectNode): ReaderDocumentData {
            
            var availableSyncMediaFormats: List<SyncMediaFormat>? = null
            
            var indexInSpine: Int? = null
            
            var locator: SimpleLocatorData? = null
            
            var reflowable: Boolean? = null
            
            var sourceContentDocumentIndexInSpine: Int? = null
            
            
            
            
            run {
                val src = node.get("availableSyncMediaFormats") ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'availableSyncMediaFormats'")
                availableSyncMediaFormats = (
                    
                    (src).map {
                        SyncMediaFormat.parse(it)
                    }
                    
                        )
            }
            
            
                                        
            run {
                val src = node.get("indexInSpine") ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'indexInSpine'")
                // asInt does not reject non-numbers: a numeric string "3" gives 3, and text such
                // as "x" gives 0, so a malformed index quietly becomes 0.
                indexInSpine = (src).asInt()
            }
            
            
                                        
            run {
                val src = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'locator'")
                // Only an object node is accepted, because SimpleLocatorData.parse takes an
                // ObjectNode; an array or a string fails here with IOException, and the message
                // includes the JSON that was actually received.
                locator = SimpleLocatorData.parse(
                    ((if (src is ObjectNode) { src } else { throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${src}") }) as ObjectNode)
                )
            }
            
            
                                        
            run {
                val src = node.get("reflowable") ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'reflowable'")
                // asBoolean maps the string "true" to true and maps other text, including "yes",
                // to false, so a malformed flag reads as not reflowable.
                reflowable = (src).asBoolean()
            }
            
            
                                        
            run {
                val src = node.get("sourceContentDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'sourceContentDocumentIndexInSpine'")
                // As with indexInSpine, asInt turns any non-numeric value into 0 instead of
                // throwing.
                sourceContentDocumentIndexInSpine = (src).asInt()
            }
            
            
                                        
            // None of these assertions can fail, because each run block above either assigned its
            // variable or threw.
            return ReaderDocumentData(
                availableSyncMediaFormats!!,
                indexInSpine!!,
                locator!!,
                reflowable!!,
                sourceContentDocumentIndexInSpine!!
            )
        }

    }
}
