/*
 * Passes an app id and license key to the Telnetro reader framework's license options.
 */
package br.com.brisatia.ubookapp.utils

import com.telnetro.readingsystem.base.TelnetroReaderFramework

class TelnetroUtil {

    companion object {
        @JvmStatic
        fun initialize() {
            TelnetroReaderFramework.setLicenseOptions("YOUR_TELNETRO_APP_ID", "YOUR_TELNETRO_LICENSE_KEY")
        }
    }
}
