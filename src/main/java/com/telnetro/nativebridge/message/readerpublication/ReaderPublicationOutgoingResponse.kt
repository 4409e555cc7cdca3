/*
 * Converts reader-publication response messages to and from JSON, following the same pattern as
 * the request messages. The base serializer runs first, then the subclass fields are written, and
 * a companion parse reads them back from an ObjectNode.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

internal abstract class ReaderPublicationOutgoingResponse(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Carries the payload as one base64 string. It is written and read without being decoded or
     * checked, and a missing key throws IOException in parse.
     */
    internal class DecryptResource(val base64: String) : ReaderPublicationOutgoingResponse("IReaderPublicationDecryptResourceResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("base64")
            generator.writeString(this.base64)
        }

        companion object {
            fun parse(node: ObjectNode): DecryptResource {
                val base64Node = node.get("base64")
                    ?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'base64'")
                val base64 = base64Node.asText()

                return DecryptResource(base64)
            }
        }
    }
}
