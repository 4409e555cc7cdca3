/*
 * Holds one publication's EPUB reader settings and converts them to and from Jackson JSON.
 * serialize streams each setting as a named field into an object the caller has already opened,
 * and hands each nested option group to that group's own serialize inside a start/end object pair.
 * parse reads an ObjectNode back. Each absent key falls back to the same default the constructor
 * uses, and a nested group that is present but not a JSON object raises IOException. The page
 * count algorithm is a tagged type, and parse picks its subtype from a "type" field.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options that can be set for an EPUB publication.
 */
data class EpubReaderPublicationOptions(

    /**
     * Indicates if the reading system allows documents to run scripts.
     *
     * Default value:
     * true
     */
    val allowDocumentScripting: Boolean = true,

    /**
     * Contains custom CSS related options that can be set for embedded HTML documents.
     *
     * Default value:
     * `EpubReaderPublicationCustomCssOptions()`
     */
    val customPublicationCss: EpubReaderPublicationCustomCssOptions = EpubReaderPublicationCustomCssOptions(),

    /**
     * Contains options for element whitelisting.
     *
     * Default value:
     * `EpubElementWhitelistOptions()`
     */
    val elementWhitelistOptions: EpubElementWhitelistOptions = EpubElementWhitelistOptions(),

    /**
     * Contains options that can be set if the reading system supports media overlays.
     *
     * Default value:
     * `EpubMediaOverlayOptions()`
     */
    val mediaOverlayOptions: EpubMediaOverlayOptions = EpubMediaOverlayOptions(),

    /**
     * Defines the page count estimation algorithm.
     *
     * Default value:
     * `FileSize()`
     */
    val pageCountEstimationAlgorithm: EpubPageCountEstimationAlgorithm = EpubPageCountEstimationAlgorithm.FileSize(),

    /**
     * Instructs the reading system whether to prevent the default web context menu on media
     * elements.
     *
     * Default value:
     * false
     */
    val preventDefaultContextMenuOnMediaElements: Boolean = false,

    /**
     * Contains options that can be set if the reading system supports reflow.
     *
     * Default value:
     * `EpubReflowOptions()`
     */
    val reflowOptions: EpubReflowOptions = EpubReflowOptions(),

    /**
     * Contains options for the rendering of remote resources or remote scripted documents.
     *
     * Default value:
     * `EpubRemoteResourceOptions()`
     */
    val remoteResourcesScriptedDocumentsOptions: EpubRemoteResourceOptions = EpubRemoteResourceOptions(),

    /**
     * Additional URLs used when resolving locators.
     *
     * Default value:
     * `emptyList()`
     */
    val additionalLocatorUrls: List<String> = emptyList(),

    /**
     * Specifies the default locator URL.
     *
     * Default value:
     * `null`
     */
    val defaultLocatorUrl: String? = null,

) {
    /**
     * Writes only field name and value pairs in a fixed order and never opens or closes the outer
     * object. The caller must call writeStartObject before this method and writeEndObject after
     * it.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("allowDocumentScripting")
        generator.writeBoolean(this.allowDocumentScripting)
    
        generator.writeFieldName("customPublicationCss")
        // Nested serializers write only their own fields, so this method opens and closes each
        // group's object. Dropping either call would leave the generator unbalanced and the JSON
        // malformed.
        generator.writeStartObject()
        this.customPublicationCss.serialize(generator)
        generator.writeEndObject()
    
        generator.writeFieldName("elementWhitelistOptions")
        generator.writeStartObject()
        this.elementWhitelistOptions.serialize(generator)
        generator.writeEndObject()
    
        generator.writeFieldName("mediaOverlayOptions")
        generator.writeStartObject()
        this.mediaOverlayOptions.serialize(generator)
        generator.writeEndObject()
    
        generator.writeFieldName("pageCountEstimationAlgorithm")
        generator.writeStartObject()
        // parse chooses the subtype from a "type" key inside this object, so the object written
        // here must contain that key for the value to read back.
        this.pageCountEstimationAlgorithm.serialize(generator)
        generator.writeEndObject()
    
        generator.writeFieldName("preventDefaultContextMenuOnMediaElements")
        generator.writeBoolean(this.preventDefaultContextMenuOnMediaElements)
    
        generator.writeFieldName("reflowOptions")
        generator.writeStartObject()
        this.reflowOptions.serialize(generator)
        generator.writeEndObject()
    
        generator.writeFieldName("remoteResourcesScriptedDocumentsOptions")
        generator.writeStartObject()
        this.remoteResourcesScriptedDocumentsOptions.serialize(generator)
        generator.writeEndObject()
    
        generator.writeFieldName("additionalLocatorUrls")
        // The array is written even when the list is empty, giving "additionalLocatorUrls": [].
        // parse turns that into an empty list, just as it does when the key is absent.
        generator.writeStartArray()
        for (item in this.additionalLocatorUrls) {
            generator.writeString(item)
        }
        generator.writeEndArray()
    
        // A null URL omits the key entirely. parse maps an absent key to null, so a null value
        // survives a round trip.
        if (this.defaultLocatorUrl != null) {
            generator.writeFieldName("defaultLocatorUrl")
            generator.writeString(this.defaultLocatorUrl)
        }
    
    }

    companion object {
        /**
         * node.get returns null only when a key is absent, and only then is the default used. For
         * the two booleans, asBoolean converts the string "false" to false, and an explicit JSON
         * null also yields false rather than the default.
         */
        fun parse(node: ObjectNode): EpubReaderPublicationOptions = EpubReaderPublicationOptions(
            allowDocumentScripting = node.get("allowDocumentScripting")?.asBoolean() ?: true,
            customPublicationCss = if (node.get("customPublicationCss") == null) {
                EpubReaderPublicationCustomCssOptions()
            } else {
                val objectNode = node.get("customPublicationCss")
                // A present value that is not an object, such as an array, a string, a number or
                // JSON null, is not replaced by the default. It fails with the IOException below.
                if (objectNode is ObjectNode) {
                    EpubReaderPublicationCustomCssOptions.parse(objectNode)
                } else {
                    // The message embeds the offending node's JSON text, so the bad input appears
                    // in the error.
                    throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationCustomCssOptions. Actual: $objectNode")
                }
            },
            elementWhitelistOptions = if (node.get("elementWhitelistOptions") == null) {
                EpubElementWhitelistOptions()
            } else {
                val objectNode = node.get("elementWhitelistOptions")
                if (objectNode is ObjectNode) {
                    EpubElementWhitelistOptions.parse(objectNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubElementWhitelistOptions. Actual: $objectNode")
                }
            },
            mediaOverlayOptions = if (node.get("mediaOverlayOptions") == null) {
                EpubMediaOverlayOptions()
            } else {
                val objectNode = node.get("mediaOverlayOptions")
                if (objectNode is ObjectNode) {
                    EpubMediaOverlayOptions.parse(objectNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubMediaOverlayOptions. Actual: $objectNode")
                }
            },
            pageCountEstimationAlgorithm = if (node.get("pageCountEstimationAlgorithm") == null) {
                // This default matches the constructor default, so an absent key and a direct
                // constructor call give equal objects.
                EpubPageCountEstimationAlgorithm.FileSize()
            } else {
                val objectNode = node.get("pageCountEstimationAlgorithm")
                if (objectNode is ObjectNode) {
                    // The object must contain a "type" key, because asText is called on the result
                    // of get without a null check. Matching is exact and case-sensitive. For
                    // example, {"type":"CHARACTERS"} goes to Character.parse, "FILE_SIZE" goes to
                    // FileSize.parse, and "characters" reaches the else branch.
                    when (val subtypeFieldValue = objectNode.get("type").asText()) {
                        "CHARACTERS" -> EpubPageCountEstimationAlgorithm.Character.parse(objectNode)
                        "FILE_SIZE" -> EpubPageCountEstimationAlgorithm.FileSize.parse(objectNode)
                        else -> throw IOException("JsonParser: Unknown subtype value when parsing EpubPageCountEstimationAlgorithm: '$subtypeFieldValue'")
                    }
                    
                } else {
                    // Reached when the value is present but is not a JSON object.
                    throw IOException("JsonParser: Expected an object when parsing EpubPageCountEstimationAlgorithm. Actual: $objectNode")
                }
            },
            preventDefaultContextMenuOnMediaElements = node.get("preventDefaultContextMenuOnMediaElements")?.asBoolean() ?: false,
            reflowOptions = if (node.get("reflowOptions") == null) {
                EpubReflowOptions()
            } else {
                val objectNode = node.get("reflowOptions")
                if (objectNode is ObjectNode) {
                    EpubReflowOptions.parse(objectNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubReflowOptions. Actual: $objectNode")
                }
            },
            remoteResourcesScriptedDocumentsOptions = if (node.get("remoteResourcesScriptedDocumentsOptions") == null) {
                EpubRemoteResourceOptions()
            } else {
                val objectNode = node.get("remoteResourcesScriptedDocumentsOptions")
                if (objectNode is ObjectNode) {
                    EpubRemoteResourceOptions.parse(objectNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceOptions. Actual: $objectNode")
                }
            },
            additionalLocatorUrls = if (node.get("additionalLocatorUrls") == null) {
                emptyList()
            } else {
                // map walks the node's elements and converts each one with asText. For example,
                // ["a", 5] becomes ["a", "5"]. Unlike the nested groups, no object check is made
                // here.
                node.get("additionalLocatorUrls").map { it.asText() }
            },
            defaultLocatorUrl = if (node.get("defaultLocatorUrl") == null) {
                null
            } else {
                // asText also converts non-text scalars, so 42 becomes "42".
                node.get("defaultLocatorUrl").asText()
            },
            
        )
        
    }
    
}
