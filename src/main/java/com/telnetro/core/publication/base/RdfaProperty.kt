/*
 * Represents an RDFa property by its name and an optional namespace. `serialize` writes both
 * fields into an object that the caller has opened, as `PublicationMetadataItem` does. `parse`
 * requires both keys and reads a null namespace back as null.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * An RDFa property, given by its name and an optional namespace.
 */
data class RdfaProperty(val name: String, val namespace: String?) {

    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("name")
        generator.writeString(this.name)

        // A null namespace is written as an explicit JSON null because parse throws when the
        // 'namespace' key is absent.
        if (this.namespace != null) {
            generator.writeFieldName("namespace")
            generator.writeString(this.namespace)
        } else {
            generator.writeNullField("namespace")
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): RdfaProperty {
            val name = node["name"] ?: throw IOException("JsonParser: Property missing when parsing RdfaProperty: 'name'")
            // Takes the node's text form without checking that it is a string, so a number 5
            // becomes the name "5".
            val nameValue = name.asText()

            // The key is required; a JSON null gives a null namespace and any other node is read
            // through asText.
            val namespace = node["namespace"] ?: throw IOException("JsonParser: Property missing when parsing RdfaProperty: 'namespace'")
            val namespaceValue: String?

            if (namespace.isNull) {
                namespaceValue = null
            } else {
                namespaceValue = namespace.asText()
            }

            return RdfaProperty(nameValue, namespaceValue)
        }
    }
}
