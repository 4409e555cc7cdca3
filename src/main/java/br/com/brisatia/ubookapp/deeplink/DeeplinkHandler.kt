/*
 * Small helpers that pull the scheme, authority and path segments out of an incoming deep link Uri
 * for DeeplinkManager.
 */
package br.com.brisatia.ubookapp.deeplink

import android.net.Uri
import android.text.TextUtils

import br.com.brisatia.ubookapp.enums.DeeplinkAuthorityEnum

object DeeplinkHandler {
    fun getPathList(uri: Uri?): List<String> {
        return if (uri == null || uri.pathSegments == null)
            // A null Uri yields a one-element list holding an empty string, not an empty list.
            listOf("")
        else uri.pathSegments
    }

    fun validateScheme(intentUri: Uri): Boolean {
        return !TextUtils.isEmpty(intentUri.scheme)
    }

    fun getAuthority(intentUri: Uri): String? {
        // eg: brisatia://content/123 then content is the authority
        val authority = intentUri.authority
        if (TextUtils.isEmpty(authority))
            // A null or empty authority comes back as an empty string, which the caller treats as
            // invalid.
            return ""

        // match with enum list
        var i = 0
        val l = DeeplinkAuthorityEnum.values().size
        while (i < l) {
            if (authority == DeeplinkAuthorityEnum.values()[i].toString()) {
                break
            }
            i++
        }
        return authority
    }
}
