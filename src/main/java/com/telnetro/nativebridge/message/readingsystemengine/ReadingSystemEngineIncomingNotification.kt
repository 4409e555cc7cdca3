/*
 * Models notifications arriving from the reading-system engine as a sealed hierarchy over
 * NativeBridgeMessage. Its one subtype, LicenseEvent, carries a LicenseEngineEventData that it
 * writes as a nested object after the base fields and reads back with a parse that requires that
 * object.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public sealed class ReadingSystemEngineIncomingNotification(
    type: String
) : NativeBridgeMessage(
    type = type
) {

    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    
    public class LicenseEvent(
        public val licenseEvent: LicenseEngineEventData
    ) : ReadingSystemEngineIncomingNotification(
        type = "IReadingSystemEngineLicenseEventNotification"
    ) {
        /**
         * The base serialize runs first, so whatever NativeBridgeMessage writes precedes
         * licenseEvent. The nested value writes only its fields, hence the explicit start and end
         * object calls.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("licenseEvent")
            generator.writeStartObject()
            licenseEvent.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * Reads only licenseEvent and does not check the type key. A missing key or a
             * non-object value throws IOException.
             */
            public fun parse(node: ObjectNode): LicenseEvent {
    
                val licenseEventNullable = node.get("licenseEvent")
                val licenseEvent = if (licenseEventNullable != null) {
                    if (licenseEventNullable !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing LicenseEngineEventData. Actual: ${licenseEventNullable.toString()}")
                    }
                    LicenseEngineEventData.parse(licenseEventNullable)
                } else {
                    throw IOException("JsonParser: Property missing when parsing LicenseEvent: 'licenseEvent'")
                }
    
                return LicenseEvent(
                    licenseEvent = licenseEvent
                )
            }
        }
        
    }

}
