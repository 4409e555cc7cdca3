/*
 * Declares four callbacks for license reading-session states: started, continued, offline and
 * blocked. Each receives the event data, and an implementer must override all four because none
 * has a default body.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.LicenseEngineEventData

public interface OnLicenseEventListener {
    public fun onLicenseReadingSessionBlocked(licenseEvent: LicenseEngineEventData): Unit;
    public fun onLicenseReadingSessionContinued(licenseEvent: LicenseEngineEventData): Unit;
    public fun onLicenseReadingSessionOffline(licenseEvent: LicenseEngineEventData): Unit;
    public fun onLicenseReadingSessionStarted(licenseEvent: LicenseEngineEventData): Unit;
}
