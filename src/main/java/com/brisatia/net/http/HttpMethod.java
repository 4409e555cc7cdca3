/*
 * The nine HTTP methods; HttpRequest parcels them by position.
 */
package com.brisatia.net.http;

public enum HttpMethod
{
    METHOD_GET,
    METHOD_POST,
    METHOD_HEAD,
    METHOD_PUT,
    METHOD_DELETE,
    METHOD_PATCH,
    METHOD_CONNECT,
    METHOD_OPTIONS,
    METHOD_TRACE;
}
