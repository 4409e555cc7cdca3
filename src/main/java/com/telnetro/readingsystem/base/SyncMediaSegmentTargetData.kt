/*
 * Parses a sync media segment target from a JSON object and passes its five values to the
 * EngineEventTargetData constructor. The keys locator, mediaType, nodeData and
 * readerDocumentIndexInSpine must be present, though locator, nodeData and the index may be JSON
 * null. Nested objects go to the parse methods of their own types, and objectType alone may be
 * absent.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Only the object type has a default; the caller must supply the other four values, even when they
 * are null.
 */
class SyncMediaSegmentTargetData(
    locator: SimpleLocatorData?,
    mediaType: String,
    nodeData: SyncMediaEngineEventTargetXmlElementNodeData?,
    objectType: EngineEventTargetObjectType = EngineEventTargetObjectType.SYNC_MEDIA_SEGMENT_TARGET,
    readerDocumentIndexInSpine: Int?
) : EngineEventTargetData(
    locator,
    mediaType,
    nodeData,
    objectType,
    readerDocumentIndexInSpine
) {

    companion object {
        fun parse(node: ObjectNode): SyncMediaSegmentTargetData {
            val locator = node["locator"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'locator'")
            // A JSON null gives a null locator; any other non-object value, such as a string, is
            // rejected with IOException rather than coerced.
            val responseLocator = if (locator.isNull) null else {
                if (locator !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locator}")
                }
                SimpleLocatorData.parse(locator)
            }
            val mediaType = node["mediaType"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'mediaType'")
            val responseMediaType = mediaType.asText()
            val nodeData = node["nodeData"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'nodeData'")
            val responseNodeData = if (nodeData.isNull) null else {
                if (nodeData !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventTargetXmlElementNodeData. Actual: ${nodeData}")
                }
                SyncMediaEngineEventTargetXmlElementNodeData.parse(nodeData)
            }
            // A missing objectType falls back to SYNC_MEDIA_SEGMENT_TARGET, but an explicit JSON
            // null counts as present and still goes to EngineEventTargetObjectType.parse.
            val objectType = node["objectType"] ?: run {
                null
            }
            val responseObjectType = objectType?.let {
                EngineEventTargetObjectType.parse(objectType)
            } ?: EngineEventTargetObjectType.SYNC_MEDIA_SEGMENT_TARGET
            val readerDocumentIndexInSpine = node["readerDocumentIndexInSpine"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'readerDocumentIndexInSpine'")
            // A JSON null yields null; otherwise asInt returns 0 for text that is not a number, so
            // "abc" becomes 0.
            val responseReaderDocumentIndexInSpine = if (!readerDocumentIndexInSpine.isNull) readerDocumentIndexInSpine.asInt() else null

            return SyncMediaSegmentTargetData(
                responseLocator,
                responseMediaType,
                responseNodeData,
                responseObjectType,
                responseReaderDocumentIndexInSpine
            )
        }
    }
}
