/*
 * Formats debug and error log lines as "[class : method] message" and passes them to the app
 * Logger, static so Java can call them.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.util.Logger
import java.util.Locale

class LoggerUtil {
    companion object{
        @JvmStatic
        fun debugFromClass(className: String, methodName: String){
            debugFromClass(className, methodName, null)
        }

        @JvmStatic
        fun debugFromClass(className: String, methodName: String, message: String?){
            // A null or empty message adds nothing, so ("Player", "play", null) logs "[Player :
            // play]" with no trailing space.
            val messageValue = if((message?.length ?: 0) > 0) " ${message}" else ""

            Logger.d(String.format(
                Locale.getDefault(),"[%s : %s]%s",
                className, methodName, messageValue))
        }

        @JvmStatic
        fun errorFromClass(className: String, methodName: String, message: String?){
            val messageValue = if((message?.length ?: 0) > 0) " ${message}" else ""

            Logger.e(String.format(
                Locale.getDefault(),"[%s : %s]%s",
                className, methodName, messageValue))
        }
    }
}
