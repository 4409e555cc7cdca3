/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, or an empty string if hashing
 * throws.
 */
package br.com.brisatia.ubookapp.utils

import java.security.MessageDigest

object CryptUtils {

    @JvmStatic
    fun md5(s: String): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            val array = md.digest(s.toByteArray())
            val sb = StringBuilder()
            for (anArray in array) {
                var hex = Integer.toHexString(anArray.toInt() and 0xFF)
                // Pads single-digit bytes, so 10 becomes "a" and then "0a", and the 16 digest
                // bytes always give 32 characters.
                while (hex.length < 2) {
                    //noinspection StringConcatenationInLoop
                    hex = "0" + hex
                }
                sb.append(hex)
            }
            sb.toString()
        } catch (ex: Exception) {
            ""
        }
    }
}
