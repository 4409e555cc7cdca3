// Stand-in for the Telnetro reader's internal a.a.b.g.EnvelopeRunnable (the Telnetro engine is not served).
package a.a.b.g

import a.a.a.a.NativeBridge
import com.telnetro.nativebridge.message.NativeBridgeEnvelope

/** Delivers one envelope from the page to the bridge, on the thread that runs it (the UI thread). */
class EnvelopeRunnable(
    private val bridge: NativeBridge,
    private val envelope: NativeBridgeEnvelope,
) : Runnable {
    override fun run() {
        bridge.receive(envelope)
    }
}
