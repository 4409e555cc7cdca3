/*
 * Lazily iterates a JSONArray by index, skipping any element that is not a JSONObject.
 */
package com.appsamurai.storyly.util

import org.json.JSONArray
import org.json.JSONObject

internal fun JSONArray.iterateJsonObjects(): Iterator<JSONObject> =
    (0 until length()).asSequence().mapNotNull { get(it) as? JSONObject }.iterator()
