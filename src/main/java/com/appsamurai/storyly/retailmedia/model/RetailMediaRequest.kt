/*
 * Pairs a retail media configuration with the topics to request.
 */
package com.appsamurai.storyly.retailmedia.model

import com.appsamurai.storyly.retailmedia.config.STRRetailMediaConfig

internal data class RetailMediaRequest(
    val config: STRRetailMediaConfig,
    val topics: List<String>
)
