/*
 * Hashes a string with MD5 and renders byte arrays as lowercase hex.
 */
package com.appsamurai.storyly.util

import java.security.MessageDigest

internal fun md5Bytes(str: String): ByteArray {
    val messageDigest = MessageDigest.getInstance("MD5")
    return messageDigest.digest(str.toByteArray())
}

internal fun ByteArray.toHex(): String {
    // Each byte gives exactly two digits; for example, -1 becomes "ff".
    return this.joinToString("", transform = { "%02x".format(it) })
}
