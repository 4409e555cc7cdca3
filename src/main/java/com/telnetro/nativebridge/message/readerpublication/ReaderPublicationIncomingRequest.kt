/*
 * Defines requests to decrypt a resource of a reader publication. DecryptResource carries a base64
 * string, an encryption method name, a publication id and the resource's metadata. serialize
 * writes the base fields and then these, with the metadata nested as its own JSON object. parse
 * reverses this and throws IOException for any missing property or for metadata that is not an
 * object.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public sealed class ReaderPublicationIncomingRequest(type: String) : NativeBridgeMessage(type) {
	
	public override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
	}
	
	public class DecryptResource(
		public val base64: String,
		public val encryptionMethodName: String,
		public val publicationId: Int,
		public val resourceMetadata: ResourceMetadata
	) : ReaderPublicationIncomingRequest(type = "IReaderPublicationDecryptResourceRequest") {
		
		public override fun serialize(generator: JsonGenerator) {
			super.serialize(generator)
			generator.writeFieldName("base64")
			generator.writeString(base64)
			generator.writeFieldName("encryptionMethodName")
			generator.writeString(encryptionMethodName)
			generator.writeFieldName("publicationId")
			generator.writeNumber(publicationId)
			generator.writeFieldName("resourceMetadata")
			// Wrapping ResourceMetadata.serialize in start and end markers makes the metadata a
			// nested object under the resourceMetadata key, which is the shape parse requires.
			generator.writeStartObject()
			resourceMetadata.serialize(generator)
			generator.writeEndObject()
		}
		
		public companion object {
			@Throws(IOException::class)
			public fun parse(node: ObjectNode) : DecryptResource {
				val base64 = node.get("base64")
				?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'base64'")
				val encryptionMethodName = node.get("encryptionMethodName")
				?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'encryptionMethodName'")
				val publicationId = node.get("publicationId")
				?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'publicationId'")
				// This only checks that the key is present; the check that it is an object comes
				// when the request is built below.
				val resourceMetadata = node.get("resourceMetadata")
				?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'resourceMetadata'")
				
				return DecryptResource(
					base64 = base64.asText()!!,
					encryptionMethodName = encryptionMethodName.asText()!!,
					publicationId = publicationId.asInt()!!,
					resourceMetadata = (
						if (resourceMetadata !is ObjectNode)
							throw IOException("JsonParser: Expected an object when parsing ResourceMetadata. Actual: ${resourceMetadata}")
						else
							ResourceMetadata.parse(resourceMetadata)
					),
				)
			}
		}
	}
}
