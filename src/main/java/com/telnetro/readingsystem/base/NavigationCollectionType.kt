/*
 * Converts navigation collection kinds to and from the JSON strings held in each constant's value.
 * Parsing is a map lookup, and a string that is not listed raises IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class NavigationCollectionType(val value: String)  {
    TOC("TOC"),
    PAGE_LIST("PAGE_LIST"),
    LANDMARKS("LANDMARKS"),
    CUSTOM("CUSTOM"),
    LIST_OF_AUDIO_CLIPS("LIST_OF_AUDIO_CLIPS"),
    LIST_OF_ILLUSTRATIONS("LIST_OF_ILLUSTRATIONS"),
    LIST_OF_TABLES("LIST_OF_TABLES"),
    LIST_OF_VIDEO_CLIPS("LIST_OF_VIDEO_CLIPS")
    ;
    
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
    
    companion object {
        /**
         * Built once, on the first parse, from all constants; Kotlin's default lazy makes that
         * first build thread-safe. Because the map is keyed by value, renaming a constant keeps
         * the JSON form as long as its value string stays the same.
         */
        private val valueMapper by lazy {
            val map = HashMap<String, NavigationCollectionType>()
            NavigationCollectionType.values().forEach {
                map[it.value] = it
            }
            map
        }
        
        fun parse(node: JsonNode): NavigationCollectionType {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for NavigationCollectionType: '${node}'")
        }
    }
}
