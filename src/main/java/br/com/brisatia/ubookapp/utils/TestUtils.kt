package br.com.brisatia.ubookapp.utils

import com.syvarel.util.Logger
import kotlin.jvm.JvmStatic

class TestUtils {

    companion object {

        @JvmStatic
        fun foo() {
            Logger.d("[TestUtils : foo] In foo method")
        }

    }

}
