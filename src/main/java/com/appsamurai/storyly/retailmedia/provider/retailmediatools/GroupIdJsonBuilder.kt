/*
 * Called as a builder function, it writes the held group id under the "groupid" key of the JSON
 * object being built.
 */
package com.appsamurai.storyly.retailmedia.provider.retailmediatools

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

internal class GroupIdJsonBuilder(
    private val groupId: String
) : Function1<JsonObjectBuilder, Unit> {
    override fun invoke(builder: JsonObjectBuilder) {
        builder.put("groupid", groupId)
    }
}
