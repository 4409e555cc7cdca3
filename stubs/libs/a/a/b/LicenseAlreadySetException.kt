// Stand-in for the Telnetro reader's internal a.a.b.LicenseAlreadySetException (the Telnetro engine is not served).
package a.a.b

import com.telnetro.readingsystem.exception.TelnetroException

/** Thrown when TelnetroReaderFramework.setLicenseOptions is called while a license is set. */
class LicenseAlreadySetException : TelnetroException(
    "A Telnetro license is already set for this process.",
    errorType = "LicenseAlreadySet",
)
