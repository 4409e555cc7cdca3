/*
 * Serializable holder for the single url string nested in FacebookProfileImage.data.
 */
package br.com.brisatia.ubookapp.model

import kotlinx.serialization.Serializable

@Serializable
internal data class FacebookProfileImageData(val url: String)
