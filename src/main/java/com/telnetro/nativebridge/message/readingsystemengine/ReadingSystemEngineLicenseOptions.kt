/*
 * Carries the API key and secret used for engine licensing and converts them to and from JSON.
 * Both are written as string fields into an object the caller opens, and parse reads them back,
 * requiring each key.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class ReadingSystemEngineLicenseOptions(
    public val licenseApiKey: String,
    public val licenseApiSecret: String
) {


    /**
     * Writes fields only, so the caller must supply the surrounding start and end object calls.
     */
    public fun serialize(generator: JsonGenerator) {

        generator.writeFieldName("licenseApiKey")
        generator.writeString(licenseApiKey)

        generator.writeFieldName("licenseApiSecret")
        generator.writeString(licenseApiSecret)

    }

    companion object {
        public fun parse(node: ObjectNode): ReadingSystemEngineLicenseOptions {

            val licenseApiKeyNullable = node.get("licenseApiKey")
            // Only presence is checked, and the value is taken through asText, so a numeric value
            // such as 42 comes back as the string "42". The secret below is read the same way.
            val licenseApiKey = if (licenseApiKeyNullable != null) {
                licenseApiKeyNullable.asText()
            } else {
                throw IOException("JsonParser: Property missing when parsing ReadingSystemEngineLicenseOptions: 'licenseApiKey'")
            }

            val licenseApiSecretNullable = node.get("licenseApiSecret")
            val licenseApiSecret = if (licenseApiSecretNullable != null) {
                licenseApiSecretNullable.asText()
            } else {
                throw IOException("JsonParser: Property missing when parsing ReadingSystemEngineLicenseOptions: 'licenseApiSecret'")
            }

            return ReadingSystemEngineLicenseOptions(
                licenseApiKey = licenseApiKey,
                licenseApiSecret = licenseApiSecret
            )
        }
    }

}
