/*
 * Holds the two tokens needed to open a reading session and converts them to and from JSON with
 * Jackson. serialize writes both fields into an object the caller has already opened, and parse
 * reads them back from an ObjectNode, failing if either key is absent.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for when creating a reading session.
 */
data class ReadingSessionOptions (
    /**
     * Token for retrieving the publication.
     */
    val publicationToken: String,

    /**
     * Token for the user.
     */
    val userToken: String
) {

    /**
     * Writes only field names and values, so the caller must start and end the enclosing JSON
     * object around this call.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("publicationToken")
        generator.writeString(this.publicationToken)
        generator.writeFieldName("userToken")
        generator.writeString(this.userToken)
    }

    companion object {
        /**
         * Only a missing key raises IOException; a key that is present with a JSON null or a
         * non-text value passes the check and is converted by asText.
         */
        fun parse(node: ObjectNode): ReadingSessionOptions {
            val publicationTokenProperty = node["publicationToken"]
            if (publicationTokenProperty == null) {
                throw IOException("JsonParser: Property missing when parsing ReadingSessionOptions: 'publicationToken'")
            }
            val publicationToken = publicationTokenProperty.asText()

            val userTokenProperty = node["userToken"]
            if (userTokenProperty == null) {
                throw IOException("JsonParser: Property missing when parsing ReadingSessionOptions: 'userToken'")
            }
            val userToken = userTokenProperty.asText()
            
            return ReadingSessionOptions(
                publicationToken = publicationToken,
                userToken = userToken
            )
        }
    }

}
