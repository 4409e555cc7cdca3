package com.telnetro.readingsystem.base

import a.a.b.LicenseAlreadySetException
import a.a.b.LicenseMissingException

import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions

/**
 * The TelnetroReaderFramework object provides static fields and values necessary for initializing other Telnetro components within Android application context.
 *
 * Most importantly, before using any other components from the Telnetro Reader Framework, you need to provide your api+secret token via the [setLicenseOptions] method.
 *
 */
public object TelnetroReaderFramework {
  private var apiKeyPrivate: String? = null
  private val apiKey: String
    get() = this.apiKeyPrivate ?: throw LicenseMissingException()

  /**
   * The api secret token, sent along with the api key when initializing the reading system engine.
   */
  private var apiSecretPrivate: String? = null
  private val apiSecret: String
    get() = this.apiSecretPrivate ?: throw LicenseMissingException()

  /**
   * Debug logging for TelnetroReadingSystem
   */
  public var debugEnabled: Boolean = false

  /**
   * Debug logging for Diagnostics
   */
  public var diagnosticsEnabled: Boolean = false

  /**
   * Logging for WebView and Renderer Process
   */
  public var webViewLogLevel: WebViewLogLevel = WebViewLogLevel.ERROR

  /**
   * Only the key is reset; the secret stays until the next setLicenseOptions overwrites it.
   */
  internal fun clear() {
    this.apiKeyPrivate = null
  }

  /**
   * Reading this throws LicenseMissingException until setLicenseOptions has been called.
   */
  internal val readingSystemLicenseOptions: ReadingSystemEngineLicenseOptions
    get() = ReadingSystemEngineLicenseOptions(
      licenseApiKey = this.apiKey,
      licenseApiSecret = this.apiSecret,
    )

  /**
   * Sets the [TelnetroReaderFramework] apiKey and apiSecret.
   */
  public fun setLicenseOptions(licenseApiKey: String, licenseApiSecret: String) {
    // Blank values are rejected before the already-set check, so a bad call never consumes the
    // single set.
    require(licenseApiKey.isNotBlank()) { "Api key cannot be blank." }
    require(licenseApiSecret.isNotBlank()) { "Api secret cannot be blank." }
    // The license can be set only once per process; clear() resets the key, which lets it be set
    // again.
    if (this.apiKeyPrivate != null) throw LicenseAlreadySetException()
    this.apiKeyPrivate = licenseApiKey
    this.apiSecretPrivate = licenseApiSecret
  }
}
