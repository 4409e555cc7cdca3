/*
 * Holds one static helper that only writes a debug log line when called.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.util.Logger
import kotlin.jvm.JvmStatic

class TestUtils {

    companion object {

        @JvmStatic
        fun foo() {
            Logger.d("[TestUtils : foo] In foo method")
        }

    }

}
