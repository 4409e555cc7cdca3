// Stand-in for the Telnetro reader's internal a.a.a.a.i.ReadingSystemChannels (the Telnetro engine is not served).
package a.a.a.a.i

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import java.util.concurrent.ConcurrentHashMap

/**
 * The receivers of the bridge's channels: each channel has at most one, and an envelope goes to
 * the receiver of the channel it names.
 */
class ReadingSystemChannels {
    private val receivers = ConcurrentHashMap<NativeBridgeChannelId, (NativeBridgeEnvelope) -> Unit>()

    fun register(channel: NativeBridgeChannelId, receiver: (NativeBridgeEnvelope) -> Unit) {
        receivers[channel] = receiver
    }

    /** Hands the envelope to its channel's receiver; false when it names none or nobody listens. */
    fun dispatch(envelope: NativeBridgeEnvelope): Boolean {
        val receiver = envelope.channel?.let { receivers[it] } ?: return false
        receiver(envelope)
        return true
    }
}
