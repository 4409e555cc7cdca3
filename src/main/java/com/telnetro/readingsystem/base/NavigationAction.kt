/*
 * Maps navigation actions to and from their JSON string form. serialize writes the value string,
 * and parse looks it up and throws IOException for anything else.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class NavigationAction(val value: String)  {
    NEXT("NEXT"),
    PREVIOUS("PREVIOUS"),
    CURRENT("CURRENT"),
    GOTO("GOTO")
    ;
    
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
    
    companion object {
        private val valueMapper by lazy {
            val map = HashMap<String, NavigationAction>()
            NavigationAction.values().forEach {
                map[it.value] = it
            }
            map
        }
        
        fun parse(node: JsonNode): NavigationAction {
            // The lookup is by value and is case-sensitive, so "next" fails, and so does a
            // non-text node such as 1, which is read as "1".
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for NavigationAction: '${node}'")
        }
    }
}
