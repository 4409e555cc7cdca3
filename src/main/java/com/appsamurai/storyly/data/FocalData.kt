/*
 * Serializable holder of nullable x and y (default 50) and z (default 1).
 */
package com.appsamurai.storyly.data

import kotlinx.serialization.Serializable

@Serializable
internal data class FocalData(
    val x: Float? = 50f,
    val y: Float? = 50f,
    val z: Float? = 1f
)
