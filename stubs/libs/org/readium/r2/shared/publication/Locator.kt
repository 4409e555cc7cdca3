// Stand-in for Readium's org.readium.r2.shared.publication.Locator (Readium is not served): a
// position in a publication, stored as JSON in bookmarks and pauses.
package org.readium.r2.shared.publication

import org.json.JSONObject
import org.readium.r2.shared.util.Url

/**
 * A position in a publication: the resource [href] and the [locations] inside it.
 */
data class Locator(
    val href: Url,
    val mediaType: String = "",
    val title: String? = null,
    val locations: Locations = Locations()
) {

    /**
     * Where in the resource: [position] is the 1-based position in the whole publication,
     * [progression] the fraction of the resource and [totalProgression] that of the publication.
     */
    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null
    ) {
        fun toJSON(): JSONObject = JSONObject().apply {
            if (fragments.isNotEmpty()) put("fragments", org.json.JSONArray(fragments))
            progression?.let { put("progression", it) }
            position?.let { put("position", it) }
            totalProgression?.let { put("totalProgression", it) }
        }

        companion object {
            fun fromJSON(json: JSONObject?): Locations {
                if (json == null) return Locations()
                val fragments = json.optJSONArray("fragments")?.let { array ->
                    (0 until array.length()).map { array.getString(it) }
                } ?: emptyList()
                // Values are kept as they are, while Readium's Locations drop a progression
                // outside 0 to 1 and a position below 1, and keep unknown keys in otherLocations,
                // which are lost here.
                return Locations(
                    fragments = fragments,
                    progression = if (json.has("progression")) json.getDouble("progression") else null,
                    position = if (json.has("position")) json.getInt("position") else null,
                    totalProgression = if (json.has("totalProgression")) json.getDouble("totalProgression") else null
                )
            }
        }
    }

    fun toJSON(): JSONObject = JSONObject().apply {
        put("href", href.toString())
        put("type", mediaType)
        title?.let { put("title", it) }
        put("locations", locations.toJSON())
    }

    companion object {
        /** Null when the JSON has no usable href. */
        fun fromJSON(json: JSONObject?): Locator? {
            val href = json?.optString("href")?.takeIf { it.isNotEmpty() }?.let { Url(it) } ?: return null
            // A missing type gives an empty media type here, while Readium's Locator.fromJSON
            // returns null without one.
            return Locator(
                href = href,
                mediaType = json.optString("type", ""),
                title = if (json.has("title")) json.getString("title") else null,
                locations = Locations.fromJSON(json.optJSONObject("locations"))
            )
        }
    }
}
