/*
 * Defines the notifications that native code sends to the reading system to change the view
 * without asking for a reply, and turns each one into JSON and back. Each subclass passes its own
 * fixed type string to NativeBridgeMessage. In its serialize it calls super.serialize first and
 * then writes its own fields into an object that the caller has already opened. Its companion
 * parse rebuilds the instance from an ObjectNode and throws IOException when a required key is
 * absent. Nested values are wrapped in start and end object calls here, so their own serialize
 * methods only write fields. Nullable fields are kept as explicit JSON nulls, except
 * mediaQueryRule, which is left out when null.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The following notifications can be sent from native to the reading system
 * to change the view state without requesting a response from the reading system.
 */
sealed class ViewOutgoingNotification(
    type: String
): NativeBridgeMessage(type = type) {
    
    /**
     * Only delegates to NativeBridgeMessage. Every subclass calls super.serialize before its own
     * fields, so the parent's output always comes first. None of them writes the start or end of
     * its own object, so the caller must open the enclosing object before the call and close it
     * afterwards.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
    
    /** Adds custom CSS to the renderer view. */
    class AddCustomCss(
        val css: String
    ): ViewOutgoingNotification(type = "IViewAddCustomCssNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // The CSS is written as a JSON string value, so the generator escapes any quotes,
            // backslashes or newlines in it rather than letting them break the message.
            generator.writeFieldName("css")
            generator.writeString(this@AddCustomCss.css)
        }
        
        companion object {
            fun parse(node: ObjectNode): AddCustomCss {
                // ObjectNode lookup returns Kotlin null only when the key is absent. An explicit
                // JSON null is a NullNode and passes this check.
                val cssNode = node["css"] ?: throw IOException("JsonParser: Property missing when parsing AddCustomCss: 'css'")
                // asText gives the text of a string node as it is. A non-string scalar is turned
                // into its text form, so 12 becomes "12".
                val css = cssNode.asText()
                return AddCustomCss(
                    css = css
                )
            }
        }
    }

    /** Adds a renderer to display the publication in the view. */
    class AddRenderer(
        val configuration: RendererConfiguration,
        /** Media query rule for this renderer; left out of the serialized form when null. */
        val mediaQueryRule: String? = null
    ): ViewOutgoingNotification(type = "IViewAddRendererNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("configuration")
            // The configuration is bracketed here by writeStartObject and writeEndObject, so
            // RendererConfiguration.serialize writes fields only and the output nests as
            // "configuration": { ... }.
            generator.writeStartObject()
            this@AddRenderer.configuration.serialize(generator)
            generator.writeEndObject()
            // Unlike the other nullable fields in this file, a null media query rule is left out
            // entirely rather than written as null. parse maps an absent key back to null, so a
            // null value survives the round trip.
            this@AddRenderer.mediaQueryRule?.let {
                generator.writeFieldName("mediaQueryRule")
                generator.writeString(it)
            }
        }
        
        companion object {
            fun parse(node: ObjectNode): AddRenderer {
                val configurationNode = node["configuration"] ?: throw IOException("JsonParser: Property missing when parsing AddRenderer: 'configuration'")
                // Rejects a configuration that is a string, number or array before its type is
                // read, and quotes the offending node in the message.
                if (configurationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing RendererConfiguration. Actual: $configurationNode")
                }
                // The "type" value selects the subtype, and the same node is then handed to that
                // subtype's parse. For example, "FLIP_BOOK" goes to
                // RendererConfiguration.FlipBook.parse. Matching is exact and case-sensitive, so
                // "flip_book" falls to the else branch and throws.
                val type = configurationNode["type"].asText()
                val configuration = when (type) {
                    "STACK" -> RendererConfiguration.Stack.parse(configurationNode)
                    "FLIP_BOOK" -> RendererConfiguration.FlipBook.parse(configurationNode)
                    "SPREAD_SWIPE" -> RendererConfiguration.SpreadSwipe.parse(configurationNode)
                    "SINGLE_PAGE_SWIPE" -> RendererConfiguration.SinglePageSwipe.parse(configurationNode)
                    else -> throw IOException("JsonParser: Unknown subtype value when parsing RendererConfiguration: '$type'")
                }
                val mediaQueryRuleNode = node["mediaQueryRule"]
                // An absent key becomes null. This is the form serialize produces for a null rule.
                val mediaQueryRule = if (mediaQueryRuleNode == null) null else mediaQueryRuleNode.asText()
                return AddRenderer(
                    configuration = configuration,
                    mediaQueryRule = mediaQueryRule
                )
            }
        }
    }
    
    /** Clears the content selection. */
    class ClearContentSelection: ViewOutgoingNotification(type = "IViewClearContentSelectionNotification") {

        override fun serialize(generator: JsonGenerator) {
            // Adds no fields, so the message carries only what the parent writes.
            super.serialize(generator)
        }
        
        companion object {
            fun parse(node: ObjectNode): ClearContentSelection {
                // The node is not read, so any object yields a new instance.
                return ClearContentSelection()
            }
        }
    }

    /** Creates an empty annotation layer with the given id. */
    class CreateAnnotationLayer(
        val layerId: Int
    ): ViewOutgoingNotification(type = "IViewCreateAnnotationLayerNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            // Written as a JSON number, which parse reads back with asInt.
            generator.writeNumber(this@CreateAnnotationLayer.layerId)
        }
        
        companion object {
            fun parse(node: ObjectNode): CreateAnnotationLayer {
                val layerIdNode = node["layerId"] ?: throw IOException("JsonParser: Property missing when parsing CreateAnnotationLayer: 'layerId'")
                // asInt returns the value of a numeric node. Non-numeric text such as "abc", or an
                // explicit null, gives Jackson's default of 0, so only an absent key is reported
                // as an error.
                val layerId = layerIdNode.asInt()
                return CreateAnnotationLayer(
                    layerId = layerId
                )
            }
        }
    }
    
    /**
     * Carries the id of an annotation layer. It serializes and parses in exactly the same shape as
     * CreateAnnotationLayer, and only the type string passed to the parent differs.
     */
    class DestroyAnnotationLayer(
        val layerId: Int
    ): ViewOutgoingNotification(type = "IViewDestroyAnnotationLayerNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this@DestroyAnnotationLayer.layerId)
        }
        
        companion object {
            fun parse(node: ObjectNode): DestroyAnnotationLayer {
                val layerIdNode = node["layerId"] ?: throw IOException("JsonParser: Property missing when parsing DestroyAnnotationLayer: 'layerId'")
                // Conversion follows the same asInt rules as in CreateAnnotationLayer.parse.
                val layerId = layerIdNode.asInt()
                return DestroyAnnotationLayer(
                    layerId = layerId
                )
            }
        }
    }

    /** Refreshes the view; [forced] is passed on to the reading system. */
    class Refresh(
        val forced: Boolean
    ): ViewOutgoingNotification(type = "IViewRefreshNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("forced")
            // Written as a JSON boolean literal, not as a string.
            generator.writeBoolean(this@Refresh.forced)
        }
        
        companion object {
            fun parse(node: ObjectNode): Refresh {
                val forcedNode = node["forced"] ?: throw IOException("JsonParser: Property missing when parsing Refresh: 'forced'")
                // asBoolean gives true for a true literal, for a non-zero number, or for the text
                // "true". An explicit null, other text or zero gives false.
                val forced = forcedNode.asBoolean()
                return Refresh(
                    forced = forced
                )
            }
        }
    }

    /**
     * Carries the id of the renderer to remove as a JSON number. The id is not nullable, unlike
     * the one in SetActiveRenderer.
     */
    class RemoveRenderer(
        val rendererId: Int
    ): ViewOutgoingNotification(type = "IViewRemoveRendererNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("rendererId")
            generator.writeNumber(this@RemoveRenderer.rendererId)
        }
        
        companion object {
            fun parse(node: ObjectNode): RemoveRenderer {
                val rendererIdNode = node["rendererId"] ?: throw IOException("JsonParser: Property missing when parsing RemoveRenderer: 'rendererId'")
                val rendererId = rendererIdNode.asInt()
                return RemoveRenderer(
                    rendererId = rendererId
                )
            }
        }
    }

    /** Sets the active renderer; a null [rendererId] is sent as an explicit null. */
    class SetActiveRenderer(
        val rendererId: Int?
    ): ViewOutgoingNotification(type = "IViewSetActiveRendererNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // The branch keeps the key present in both cases. For example, rendererId = 3 writes
            // "rendererId":3, and null writes "rendererId":null, which is the shape parse
            // requires.
            if (this@SetActiveRenderer.rendererId != null) {
                generator.writeFieldName("rendererId")
                generator.writeNumber(this@SetActiveRenderer.rendererId)
            }
            else {
                generator.writeNullField("rendererId")
            }
        }
        
        companion object {
            fun parse(node: ObjectNode): SetActiveRenderer {
                // An absent key throws, but an explicit null is accepted. The isNull check then
                // turns it into a Kotlin null instead of letting asInt return 0.
                val rendererIdNode = node["rendererId"] ?: throw IOException("JsonParser: Property missing when parsing SetActiveRenderer: 'rendererId'")
                val rendererId = if (rendererIdNode.isNull) null else rendererIdNode.asInt()
                return SetActiveRenderer(
                    rendererId = rendererId
                )
            }
        }
    }

    /**
     * Carries the gesture types the view should allow, written as a JSON array in list order.
     */
    class SetAllowedGestureTypes(
        val allowedGestureTypes: List<ReaderViewGestureType>
    ): ViewOutgoingNotification(type = "IViewSetAllowedGestureTypesNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("allowedGestureTypes")
            generator.writeStartArray()
            // Each gesture type writes itself straight into the array with no object wrapper
            // around it. In contrast, SetReaderDocuments wraps each of its elements in an object.
            this@SetAllowedGestureTypes.allowedGestureTypes.forEach { it -> 
                it.serialize(generator)
            }
            // An empty list is written as [], which parse reads back as an empty list.
            generator.writeEndArray()
        }
        
        companion object {
            fun parse(node: ObjectNode): SetAllowedGestureTypes {
                val allowedGestureTypesNodes = node["allowedGestureTypes"] ?: throw IOException("JsonParser: Property missing when parsing SetAllowedGestureTypes: 'allowedGestureTypes'")
                // Mapping over the JsonNode walks the array elements in order, and each element
                // goes to ReaderViewGestureType.parse without an ObjectNode check. A value that is
                // not an array is not rejected here. Iterating a scalar node yields no elements,
                // so "allowedGestureTypes": 5 parses to an empty list.
                val allowedGestureTypes = allowedGestureTypesNodes.map { allowedGestureTypesNode -> 
                    ReaderViewGestureType.parse(allowedGestureTypesNode)
                }
                return SetAllowedGestureTypes(
                    allowedGestureTypes = allowedGestureTypes
                )
            }
        }
    }

    /** Enables or disables the event handlers of the content documents. */
    class SetContentDocumentEventHandlersEnabled(
        val enabled: Boolean
    ): ViewOutgoingNotification(type = "IViewSetContentDocumentEventHandlersEnabledNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            // Written as a JSON boolean.
            generator.writeBoolean(this@SetContentDocumentEventHandlersEnabled.enabled)
        }
        
        companion object {
            fun parse(node: ObjectNode): SetContentDocumentEventHandlersEnabled {
                val enabledNode = node["enabled"] ?: throw IOException("JsonParser: Property missing when parsing SetContentDocumentEventHandlersEnabled: 'enabled'")
                // Uses the same asBoolean rules as Refresh.parse, so a missing value can only be
                // detected through the absent-key check above.
                val enabled = enabledNode.asBoolean()
                return SetContentDocumentEventHandlersEnabled(
                    enabled = enabled
                )
            }
        }
    }

    /** Sets the HTML to display when the active renderer is missing. */
    class SetContentOnActiveRendererMissing(
        val html: String?
    ): ViewOutgoingNotification(type = "IViewSetContentOnActiveRendererMissingNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Smart-casting the property lets writeString take a non-null String. A null HTML
            // value is still sent, as "html":null, so the key always appears.
            if (this@SetContentOnActiveRendererMissing.html != null) {
                generator.writeFieldName("html")
                generator.writeString(this@SetContentOnActiveRendererMissing.html)
            }
            else {
                generator.writeNullField("html")
            }
        }
        
        companion object {
            fun parse(node: ObjectNode): SetContentOnActiveRendererMissing {
                val htmlNode = node["html"] ?: throw IOException("JsonParser: Property missing when parsing SetContentOnActiveRendererMissing: 'html'")
                // An explicit JSON null maps to Kotlin null. Any other value goes through asText,
                // so a number such as 5 becomes the string "5".
                val html = if (htmlNode.isNull) null else htmlNode.asText()
                return SetContentOnActiveRendererMissing(
                    html = html
                )
            }
        }
    }

    /** Sets the HTML to display on an empty page. */
    class SetContentOnEmptyPage(
        val html: String?
    ): ViewOutgoingNotification(type = "IViewSetContentOnEmptyPageNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Uses the same present-or-null pattern as SetContentOnActiveRendererMissing. The key
            // is always written, which parse needs.
            if (this@SetContentOnEmptyPage.html != null) {
                generator.writeFieldName("html")
                generator.writeString(this@SetContentOnEmptyPage.html)
            }
            else {
                generator.writeNullField("html")
            }
        }
        
        companion object {
            fun parse(node: ObjectNode): SetContentOnEmptyPage {
                // The key is required even when its value is null. A message with no "html" key
                // throws instead of defaulting to null.
                val htmlNode = node["html"] ?: throw IOException("JsonParser: Property missing when parsing SetContentOnEmptyPage: 'html'")
                val html = if (htmlNode.isNull) null else htmlNode.asText()
                return SetContentOnEmptyPage(
                    html = html
                )
            }
        }
    }

    /** Sets the HTML to display when the license grace period has expired. */
    class SetContentOnLicenseGracePeriodExpired(
        val html: String?
    ): ViewOutgoingNotification(type = "IViewSetContentOnLicenseGracePeriodExpiredNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Uses the same explicit-null pattern. Only the type string distinguishes this message
            // from the other single-html notifications.
            if (this@SetContentOnLicenseGracePeriodExpired.html != null) {
                generator.writeFieldName("html")
                generator.writeString(this@SetContentOnLicenseGracePeriodExpired.html)
            }
            else {
                generator.writeNullField("html")
            }
        }
        
        companion object {
            fun parse(node: ObjectNode): SetContentOnLicenseGracePeriodExpired {
                // An absent key throws, and an explicit null becomes null.
                val htmlNode = node["html"] ?: throw IOException("JsonParser: Property missing when parsing SetContentOnLicenseGracePeriodExpired: 'html'")
                val html = if (htmlNode.isNull) null else htmlNode.asText()
                return SetContentOnLicenseGracePeriodExpired(
                    html = html
                )
            }
        }
    }

    /** Sets the HTML and button text to display when content fails to load. */
    class SetContentOnLoadError(
        val html: String?,
        val buttonText: String?
    ): ViewOutgoingNotification(type = "IViewSetContentOnLoadErrorNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // The two fields are handled independently. For example, html = "<p>x</p>" and
            // buttonText = null give "html":"<p>x</p>","buttonText":null, always in that order.
            if (this@SetContentOnLoadError.html != null) {
                generator.writeFieldName("html")
                generator.writeString(this@SetContentOnLoadError.html)
            }
            else {
                generator.writeNullField("html")
            }
            if (this@SetContentOnLoadError.buttonText != null) {
                generator.writeFieldName("buttonText")
                generator.writeString(this@SetContentOnLoadError.buttonText)
            }
            else {
                generator.writeNullField("buttonText")
            }
        }
        
        companion object {
            fun parse(node: ObjectNode): SetContentOnLoadError {
                // html is checked before buttonText, so when both keys are absent the error names
                // html. Both keys must be present even if their values are null.
                val htmlNode = node["html"] ?: throw IOException("JsonParser: Property missing when parsing SetContentOnLoadError: 'html'")
                val html = if (htmlNode.isNull) null else htmlNode.asText()
                val buttonTextNode = node["buttonText"] ?: throw IOException("JsonParser: Property missing when parsing SetContentOnLoadError: 'buttonText'")
                val buttonText = if (buttonTextNode.isNull) null else buttonTextNode.asText()
                return SetContentOnLoadError(
                    html = html,
                    buttonText = buttonText
                )
            }
        }
    }

    /** Sets the HTML to display while content is loading */
    class SetContentOnLoading(
        val html: String?
    ): ViewOutgoingNotification(type = "IViewSetContentOnLoadingNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Uses the same explicit-null pattern as the other content notifications.
            if (this@SetContentOnLoading.html != null) {
                generator.writeFieldName("html")
                generator.writeString(this@SetContentOnLoading.html)
            }
            else {
                generator.writeNullField("html")
            }
        }
        
        companion object {
            fun parse(node: ObjectNode): SetContentOnLoading {
                // An absent key throws, an explicit null becomes null, and any other value goes
                // through asText.
                val htmlNode = node["html"] ?: throw IOException("JsonParser: Property missing when parsing SetContentOnLoading: 'html'")
                val html = if (htmlNode.isNull) null else htmlNode.asText()
                return SetContentOnLoading(
                    html = html
                )
            }
        }
    }

    /** Enables or disables content selection in the view. */
    class SetContentSelectionEnabled(
        val enabled: Boolean
    ): ViewOutgoingNotification(type = "IViewSetContentSelectionEnabledNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            // Written as a JSON boolean.
            generator.writeBoolean(this@SetContentSelectionEnabled.enabled)
        }
        
        companion object {
            fun parse(node: ObjectNode): SetContentSelectionEnabled {
                val enabledNode = node["enabled"] ?: throw IOException("JsonParser: Property missing when parsing SetContentSelectionEnabled: 'enabled'")
                // Uses the same asBoolean rules as Refresh.parse.
                val enabled = enabledNode.asBoolean()
                return SetContentSelectionEnabled(
                    enabled = enabled
                )
            }
        }
    }

    /** Sets the margins of the view. */
    class SetMargins(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    ): ViewOutgoingNotification(type = "IViewSetMarginsNotification") {

        /**
         * The four margins are always written as numbers in the fixed order left, top, right,
         * bottom.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("left")
            generator.writeNumber(this@SetMargins.left)
            generator.writeFieldName("top")
            generator.writeNumber(this@SetMargins.top)
            generator.writeFieldName("right")
            generator.writeNumber(this@SetMargins.right)
            generator.writeFieldName("bottom")
            generator.writeNumber(this@SetMargins.bottom)
        }
        
        companion object {
            fun parse(node: ObjectNode): SetMargins {
                // Keys are checked in the same order as they are written, so the first absent one,
                // such as "top" when both top and bottom are missing, is the one named in the
                // error.
                val leftNode = node["left"] ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'left'")
                // asInt truncates a fractional value, so 12.7 becomes 12. Non-numeric text or null
                // becomes 0.
                val left = leftNode.asInt()
                val topNode = node["top"] ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'top'")
                val top = topNode.asInt()
                val rightNode = node["right"] ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'right'")
                val right = rightNode.asInt()
                val bottomNode = node["bottom"] ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'bottom'")
                val bottom = bottomNode.asInt()
                return SetMargins(
                    left = left,
                    top = top,
                    right = right,
                    bottom = bottom
                )
            }
        }
    }

    /** Sets the reader publication documents to present in the view. */
    class SetReaderDocuments(
        val readerPublicationDocumentIndexes: List<ReaderPublicationDocumentIndexes>
    ): ViewOutgoingNotification(type = "IViewSetReaderDocumentsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("readerPublicationDocumentIndexes")
            // Written as an array of objects, one per entry in list order.
            generator.writeStartArray()
            this@SetReaderDocuments.readerPublicationDocumentIndexes.forEach { it -> 
                generator.writeStartObject()
                it.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
        
        companion object {
            fun parse(node: ObjectNode): SetReaderDocuments {
                val readerPublicationDocumentIndexesNodes = node["readerPublicationDocumentIndexes"] ?: throw IOException("JsonParser: Property missing when parsing SetReaderDocuments: 'readerPublicationDocumentIndexes'")
                // Elements are parsed in array order. The first element that is not an object
                // stops parsing with an IOException that quotes it, and no partial list is
                // returned. As with SetAllowedGestureTypes, a scalar value in place of the array
                // iterates as empty.
                val readerPublicationDocumentIndexes = readerPublicationDocumentIndexesNodes.map { readerPublicationDocumentIndexesNode -> 
                    if (readerPublicationDocumentIndexesNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationDocumentIndexes. Actual: $readerPublicationDocumentIndexesNode")
                    }
                    ReaderPublicationDocumentIndexes.parse(readerPublicationDocumentIndexesNode)
                }
                return SetReaderDocuments(
                    readerPublicationDocumentIndexes = readerPublicationDocumentIndexes
                )
            }
        }
    }

    /** Enables or disables refresh on resize. */
    class SetRefreshOnResizeEnabled(
        val enabled: Boolean
    ): ViewOutgoingNotification(type = "IViewSetRefreshOnResizeEnabledNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            // Written as a JSON boolean.
            generator.writeBoolean(this@SetRefreshOnResizeEnabled.enabled)
        }
        
        companion object {
            fun parse(node: ObjectNode): SetRefreshOnResizeEnabled {
                val enabledNode = node["enabled"] ?: throw IOException("JsonParser: Property missing when parsing SetRefreshOnResizeEnabled: 'enabled'")
                // Uses the same asBoolean rules as Refresh.parse.
                val enabled = enabledNode.asBoolean()
                return SetRefreshOnResizeEnabled(
                    enabled = enabled
                )
            }
        }
    }

    /**
     * Carries only a renderer configuration. It uses the same nested-object shape and subtype
     * dispatch as AddRenderer but has no media query rule.
     */
    class SetRendererOptions(
        val configuration: RendererConfiguration
    ): ViewOutgoingNotification(type = "IViewSetRendererOptionsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("configuration")
            generator.writeStartObject()
            // RendererConfiguration.serialize writes fields inside the object opened just before
            // it.
            this@SetRendererOptions.configuration.serialize(generator)
            generator.writeEndObject()
        }
        
        companion object {
            fun parse(node: ObjectNode): SetRendererOptions {
                val configurationNode = node["configuration"] ?: throw IOException("JsonParser: Property missing when parsing SetRendererOptions: 'configuration'")
                // A non-object configuration is rejected before its type is read.
                if (configurationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing RendererConfiguration. Actual: $configurationNode")
                }
                // Dispatch on "type" mirrors AddRenderer.parse branch for branch. A new
                // RendererConfiguration subtype needs a branch in both places, or this parse
                // throws the unknown-subtype IOException for it.
                val type = configurationNode["type"].asText()
                val configuration = when (type) {
                    "STACK" -> RendererConfiguration.Stack.parse(configurationNode)
                    "FLIP_BOOK" -> RendererConfiguration.FlipBook.parse(configurationNode)
                    "SPREAD_SWIPE" -> RendererConfiguration.SpreadSwipe.parse(configurationNode)
                    "SINGLE_PAGE_SWIPE" -> RendererConfiguration.SinglePageSwipe.parse(configurationNode)
                    else -> throw IOException("JsonParser: Unknown subtype value when parsing RendererConfiguration: '$type'")
                }
                return SetRendererOptions(
                    configuration = configuration
                )
            }
        }
    }

    /**
     * Carries no fields. serialize adds nothing beyond the parent's output, and parse ignores its
     * input.
     */
    class SetResponsive: ViewOutgoingNotification(type = "IViewSetResponsiveNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        
        companion object {
            fun parse(node: ObjectNode): SetResponsive {
                return SetResponsive()
            }
        }
    }

    /** Sets the sync media player of the view; a null [playerId] is sent as an explicit null. */
    class SetSyncMediaPlayer(
        val playerId: Int?
    ): ViewOutgoingNotification(type = "IViewSetSyncMediaPlayerNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // A set id is written as a number, and a null id is written as "playerId":null, so the
            // key is always present.
            if (this@SetSyncMediaPlayer.playerId != null) {
                generator.writeFieldName("playerId")
                generator.writeNumber(this@SetSyncMediaPlayer.playerId)
            }
            else {
                generator.writeNullField("playerId")
            }
        }
        
        companion object {
            fun parse(node: ObjectNode): SetSyncMediaPlayer {
                val playerIdNode = node["playerId"] ?: throw IOException("JsonParser: Property missing when parsing SetSyncMediaPlayer: 'playerId'")
                // An absent key throws, and an explicit null becomes null. Any other value goes
                // through asInt, so non-numeric text becomes 0.
                val playerId = if (playerIdNode.isNull) null else playerIdNode.asInt()
                return SetSyncMediaPlayer(
                    playerId = playerId
                )
            }
        }
    }

    /** Sets the reader view options. */
    class SetViewOptions(
        val options: ReaderViewOptions
    ): ViewOutgoingNotification(type = "IViewSetViewOptionsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            // The options go into their own nested object, so ReaderViewOptions.serialize writes
            // fields only.
            generator.writeStartObject()
            this@SetViewOptions.options.serialize(generator)
            generator.writeEndObject()
        }
        
        companion object {
            fun parse(node: ObjectNode): SetViewOptions {
                val optionsNode = node["options"] ?: throw IOException("JsonParser: Property missing when parsing SetViewOptions: 'options'")
                // Rejects options given as a scalar or an array, and quotes the node in the error.
                if (optionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewOptions. Actual: $optionsNode")
                }
                // ReaderViewOptions.parse receives the nested node, not the whole message.
                val options = ReaderViewOptions.parse(optionsNode)
                return SetViewOptions(
                    options = options
                )
            }
        }
    }
}
