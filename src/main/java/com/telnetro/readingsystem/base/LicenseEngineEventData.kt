/*
 * Represents a license engine event that carries a publication token, a user token and an optional
 * reason on top of the EngineEventData base. serialize lets the base class write its fields first
 * and then appends this class's own fields, all into an object the caller has opened. parse
 * rebuilds both the base values and the three own fields from an ObjectNode.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class LicenseEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.LICENSE_ENGINE_EVENT,
    type: EngineEventDataType,
    val publicationToken: String,
    val reason: String?,
    val userToken: String
) : EngineEventData(
   objectType,
   type
) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("publicationToken")
        generator.writeString(this.publicationToken)

        val _localReason = this.reason
        // A null reason is still written, as an explicit JSON null, because parse requires the
        // field to be present and accepts null only as its value.
        if (_localReason != null) {
            generator.writeFieldName("reason")
            generator.writeString(_localReason)
        } else {
            generator.writeNullField("reason")
        }

        generator.writeFieldName("userToken")
        generator.writeString(this.userToken)
    }

    companion object {
        fun parse(jsonNode: ObjectNode): LicenseEngineEventData {
            val _objectType = run {
                val _objectTypeNode: JsonNode? = jsonNode.get("objectType")
                // Only objectType may be absent; every other field in this parse throws an
                // IOException when missing.
                if (_objectTypeNode == null) {
                    EngineEventDataObjectType.LICENSE_ENGINE_EVENT
                } else {
                    EngineEventDataObjectType.parse(_objectTypeNode)
                }
            }

            val _type = run {
                val _typeNode: JsonNode? = jsonNode.get("type")
                if (_typeNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'type'")
                }

                EngineEventDataType.parse(_typeNode)
            }

            val _publicationToken = run {
                val _publicationTokenNode: JsonNode? = jsonNode.get("publicationToken")
                if (_publicationTokenNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'publicationToken'")
                }

                // asText does not reject non-string values, so a number is read as its text, and
                // an explicit JSON null becomes the text "null" rather than failing.
                _publicationTokenNode.asText()
            }

            val _reason = run {
                val _reasonNode: JsonNode? = jsonNode.get("reason")
                if (_reasonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'reason'")
                }

                // At this point the field exists but may hold JSON null, which maps to a Kotlin
                // null reason.
                if (_reasonNode.isNull)
                {
                    null
                }
                else
                {
                    _reasonNode.asText()
                }
            }

            val _userToken = run {
                val _userTokenNode: JsonNode? = jsonNode.get("userToken")
                if (_userTokenNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'userToken'")
                }

                _userTokenNode.asText()
            }

            return LicenseEngineEventData (
                objectType = _objectType,
                type = _type,
                publicationToken = _publicationToken,
                reason = _reason,
                userToken = _userToken
            )
        }
    }
}
