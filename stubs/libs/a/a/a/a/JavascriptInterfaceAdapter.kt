// Stand-in for the Telnetro reader's internal a.a.a.a.JavascriptInterfaceAdapter (the Telnetro engine is not served).
package a.a.a.a

import android.util.Log
import android.webkit.JavascriptInterface
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import java.io.IOException

/**
 * The object the reader page posts its messages to: each is the JSON of one envelope. Calls come
 * on a WebView thread, so the envelope is handed on to [sendPostMessage], which moves it to the UI
 * thread.
 */
class JavascriptInterfaceAdapter(
    private val sendPostMessage: (NativeBridgeEnvelope) -> Unit,
) {
    private val mapper = ObjectMapper()

    @JavascriptInterface
    fun postMessage(message: String) {
        val envelope = try {
            val node = mapper.readTree(message) as? ObjectNode
                ?: throw IOException("JsonParser: Expected an object when parsing NativeBridgeEnvelope. Actual: $message")
            NativeBridgeEnvelope.parse(node)
        } catch (e: IOException) {
            // A message that is not an envelope cannot be answered, as it carries no usable id.
            Log.e(TAG, "Dropped a bridge message that is not an envelope: ${e.message}")
            return
        }
        sendPostMessage(envelope)
    }

    private companion object {
        const val TAG = "TelnetroBridge"
    }
}
