/*
 * Configures a JSON builder to skip unknown keys instead of failing decoding.
 */
package com.appsamurai.storyly.data.managers.processing

import kotlinx.serialization.json.JsonBuilder

internal class JsonConfigurer : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}
