/*
 * Turns an app-link Uri into routing inputs: its path segments, whether a scheme is present, and a
 * key read from the first path segment that is kept only when it equals the toString of some
 * AppLinkAuthorityEnum value.
 */
package br.com.brisatia.ubookapp.applink

import android.net.Uri
import android.text.TextUtils

import br.com.brisatia.ubookapp.enums.AppLinkAuthorityEnum

object AppLinkHandler {

    fun getPathList(uri: Uri?): List<String> {

        val pathList = listOf("")

        uri?.pathSegments?.let { paths ->
            if(uri.pathSegments.isEmpty()) {
                return pathList
            }
            return paths
        }
        return pathList
    }

    fun validateScheme(intentUri: Uri?): Boolean {
        return !TextUtils.isEmpty(intentUri?.scheme)
    }

    fun getAuthority(intentUri: Uri?): String {

        var authority = ""

        intentUri?.pathSegments?.let {
            // With no path segments the key falls back to "home"; a key that matches no enum
            // value, or a null uri, yields an empty string.
            var authorityString = "home"

            if (!intentUri.pathSegments.isEmpty()) {
                authorityString = intentUri.pathSegments[0]
            }

            for (appLinkAuthoritys in AppLinkAuthorityEnum.values()) {
                if (authorityString == appLinkAuthoritys.toString()) {
                    authority = authorityString
                }
            }
        }
        return authority
    }
}
