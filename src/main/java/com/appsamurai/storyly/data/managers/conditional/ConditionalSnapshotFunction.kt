/*
 * A function object that stores a deep copy of the given condition map in the shared ObjectRef, so
 * later edits to the source map leave that snapshot unchanged.
 */
package com.appsamurai.storyly.data.managers.conditional

import kotlin.jvm.internal.Ref

internal class ConditionalSnapshotFunction constructor(
    val conditionMapRef: Ref.ObjectRef<Map<String, ConditionalInteractive>>
) : (@JvmSuppressWildcards MutableMap<String, ConditionalInteractive>) -> Unit {

    override fun invoke(conditionMap: MutableMap<String, ConditionalInteractive>) {
        conditionMapRef.element =
            conditionMap.mapValues { (_, v) -> v.deepCopy() }.toMutableMap()
    }

}
