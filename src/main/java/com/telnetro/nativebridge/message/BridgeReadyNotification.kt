/*
 * A bridge message that holds only its type field; serialize adds nothing to the base output, and
 * parse ignores the node's contents and returns a new instance.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

class BridgeReadyNotification() : NativeBridgeMessage("IChannelReadyNotification") {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    companion object {
        fun parse(node: ObjectNode): BridgeReadyNotification {
            return BridgeReadyNotification()
        }
    }
}
