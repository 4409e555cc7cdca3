// Stand-in for the Telnetro reader's internal a.a.a.a.NativeBridge (the Telnetro engine is not served).
package a.a.a.a

import a.a.a.a.i.ReadingSystemChannels
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeEnvelopeType

/**
 * The native end of the bridge to the reader page: envelopes from the page go to the channel they
 * name. A request no channel takes is answered with an error at once, so the page never waits for
 * a reply that cannot come.
 */
class NativeBridge(
    private val readingSystemChannels: ReadingSystemChannels,
    private val sendMessage: (NativeBridgeEnvelope) -> Unit,
) {
    fun receive(envelope: NativeBridgeEnvelope) {
        // The page's ready signal needs no answer: nothing is queued for it.
        if (envelope.type == NativeEnvelopeType.BRIDGE_READY) return
        val taken = readingSystemChannels.dispatch(envelope)
        if (!taken && envelope.type == NativeEnvelopeType.REQUEST) {
            sendMessage(
                NativeBridgeEnvelope(
                    id = envelope.id,
                    type = NativeEnvelopeType.RESPONSE_ERROR,
                    data = NativeBridgeErrorResponse(
                        errorType = "UnsupportedRequest",
                        message = "No native handler for ${envelope.data.type}",
                    ),
                    channel = envelope.channel,
                ),
            )
        }
    }

    /**
     * Drops what waits on the page, as after a reload or a renderer crash. Every request is
     * answered when it arrives, so nothing is ever pending here.
     */
    fun reset() {
    }
}
