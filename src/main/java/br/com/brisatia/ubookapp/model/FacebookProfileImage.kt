/*
 * Serializable wrapper whose data field holds the nested profile image object.
 */
package br.com.brisatia.ubookapp.model

import kotlinx.serialization.Serializable

@Serializable
internal data class FacebookProfileImage(val data: FacebookProfileImageData)
