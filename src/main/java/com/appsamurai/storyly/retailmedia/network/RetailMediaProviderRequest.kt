/*
 * Carries the URL, Volley method code, headers and optional body that RetailMediaNetworkClient
 * sends.
 */
package com.appsamurai.storyly.retailmedia.network

internal data class RetailMediaProviderRequest(
    val url: String,
    val method: Int,
    val headers: Map<String, String>,
    val body: String? = null
)
