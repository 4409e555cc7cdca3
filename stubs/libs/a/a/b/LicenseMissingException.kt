// Stand-in for the Telnetro reader's internal a.a.b.LicenseMissingException (the Telnetro engine is not served).
package a.a.b

import com.telnetro.readingsystem.exception.TelnetroException

/** Thrown when the license key or secret is read before TelnetroReaderFramework.setLicenseOptions. */
class LicenseMissingException : TelnetroException(
    "No Telnetro license is set: call TelnetroReaderFramework.setLicenseOptions first.",
    errorType = "LicenseMissing",
)
