// Stand-in for the Telnetro reader's internal a.a.b.h.JsonSerializer (the Telnetro engine is not served).
package a.a.b.h

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonGenerator
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeMessage
import java.io.StringWriter

/**
 * Turns bridge envelopes and messages into JSON text. Their serialize methods write fields only,
 * so the enclosing object is opened and closed here.
 */
object JsonSerializer {
    private val factory = JsonFactory()

    fun serialize(envelope: NativeBridgeEnvelope): String = write { envelope.serialize(it) }

    fun serialize(message: NativeBridgeMessage): String = write { message.serialize(it) }

    private inline fun write(fields: (JsonGenerator) -> Unit): String {
        val writer = StringWriter()
        factory.createGenerator(writer).use { generator ->
            generator.writeStartObject()
            fields(generator)
            generator.writeEndObject()
        }
        return writer.toString()
    }
}
