/*
 * Wraps one integer penalty and converts it to and from a single JSON field, which parse requires.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class FloatingOrphanPenalizerOptions (
val penalty: Int
) {
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("penalty")
		generator.writeNumber(this.penalty)
	}
	companion object {
		fun parse(node: ObjectNode): FloatingOrphanPenalizerOptions {
			val penaltyArg: Int = run {
				val penaltyNode: JsonNode? = node["penalty"]
				if (penaltyNode == null) {
					throw IOException("JsonParser: Property missing when parsing FloatingOrphanPenalizerOptions: 'penalty'")
				} else {
					// asInt converts the value instead of rejecting it: the string "7" gives 7,
					// the decimal 2.9 gives 2, and non-numeric text gives 0.
					penaltyNode.asInt()
				}
			}
			return FloatingOrphanPenalizerOptions(
				penalty = penaltyArg
			)
		}
	}
}
