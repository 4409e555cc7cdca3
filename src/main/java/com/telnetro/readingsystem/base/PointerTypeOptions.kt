/*
 * Holds which pointer kinds are enabled and converts them to and from JSON, writing all three
 * flags and reading each one with a default.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PointerTypeOptions (
	val mouse: Boolean = false,
	val pen: Boolean = false,
	val touch: Boolean = true,
) {
	/**
	 * Writes fields only; the caller opens and closes the enclosing object.
	 */
	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("mouse");
		generator.writeBoolean(mouse);
		generator.writeFieldName("pen");
		generator.writeBoolean(pen);
		generator.writeFieldName("touch");
		generator.writeBoolean(touch);

	}

	companion object {
		/**
		 * Never fails on missing keys, because each absent flag takes the same default as the
		 * constructor. An empty object therefore gives mouse false, pen false and touch true.
		 */
		fun parse(node: ObjectNode): PointerTypeOptions {
			val mouseNode = node.get("mouse");
			val mouse = if (mouseNode == null) false else mouseNode.asBoolean();
			val penNode = node.get("pen");
			val pen = if (penNode == null) false else penNode.asBoolean();
			val touchNode = node.get("touch");
			val touch = if (touchNode == null) true else touchNode.asBoolean();


			return PointerTypeOptions(
				mouse,
				pen,
				touch,
			)
		}
	}
}
