// Stand-in for Readium's org.readium.r2.shared.util.http HTTP client (Readium is not served): the
// reader opens local files only, so the client does no requests.
package org.readium.r2.shared.util.http

/**
 * The HTTP client handed to Readium's parsers.
 */
interface HttpClient

/**
 * The default client; the stand-in parsers never call it.
 */
class DefaultHttpClient : HttpClient
