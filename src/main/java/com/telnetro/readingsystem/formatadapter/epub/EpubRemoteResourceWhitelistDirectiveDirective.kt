/*
 * Enumerates the directive names that a whitelist entry may target and maps each constant to and
 * from its lowercase, hyphenated JSON string.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The JSON value differs from the constant name, so value and not name must be written;
 * SCRIPT_SRC, for example, serializes as "script-src".
 */
enum class EpubRemoteResourceWhitelistDirectiveDirective (val value: String) {
	DEFAULT_SRC("default-src"),
	SCRIPT_SRC("script-src"),
	STYLE_SRC("style-src"),
	IMG_SRC("img-src"),
	CONNECT_SRC("connect-src"),
	FONT_SRC("font-src"),
	OBJECT_SRC("object-src"),
	MEDIA_SRC("media-src"),
	CHILD_SRC("child-src");
	fun serialize(generator: JsonGenerator) {
		generator.writeString(this.value)
	}
	companion object {
		fun parse(node: JsonNode): EpubRemoteResourceWhitelistDirectiveDirective {
			// Matching uses the value strings only: "script-src" parses to SCRIPT_SRC, while
			// "SCRIPT_SRC" throws an IOException that quotes the node in JSON form. The map is
			// built on first use, and a new constant needs an entry there as well.
			val enumValue = valueMapper[node.asText()]
			if (enumValue == null) {
				throw IOException("JsonParser: Unexpected enum value for EpubRemoteResourceWhitelistDirectiveDirective: '$node'")
			}
			return enumValue
		}
		private val valueMapper by lazy {
			mapOf(
				"default-src" to EpubRemoteResourceWhitelistDirectiveDirective.DEFAULT_SRC,
				"script-src" to EpubRemoteResourceWhitelistDirectiveDirective.SCRIPT_SRC,
				"style-src" to EpubRemoteResourceWhitelistDirectiveDirective.STYLE_SRC,
				"img-src" to EpubRemoteResourceWhitelistDirectiveDirective.IMG_SRC,
				"connect-src" to EpubRemoteResourceWhitelistDirectiveDirective.CONNECT_SRC,
				"font-src" to EpubRemoteResourceWhitelistDirectiveDirective.FONT_SRC,
				"object-src" to EpubRemoteResourceWhitelistDirectiveDirective.OBJECT_SRC,
				"media-src" to EpubRemoteResourceWhitelistDirectiveDirective.MEDIA_SRC,
				"child-src" to EpubRemoteResourceWhitelistDirectiveDirective.CHILD_SRC,
			)
		}
	}
}
