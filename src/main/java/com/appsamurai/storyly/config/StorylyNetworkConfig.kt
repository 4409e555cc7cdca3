/*
 * Builds the network endpoints that the SDK calls. Each host set on the builder is sanitized and
 * joined with the path of its matching default URL, and any host left unset falls back to that
 * default URL. The CDN host is only sanitized and may stay null.
 */
package com.appsamurai.storyly.config

import android.net.Uri
import com.appsamurai.storyly.data.DefaultHosts
import com.appsamurai.storyly.util.UrlUtil

data class StorylyNetworkConfig internal constructor(
    internal val listUrl: String,
    internal val analyticUrl: String,
    internal val productUrl: String,
    internal val cdnHost: String?
) {
    class Builder {
        private var listUrl: String? = null
        private var analyticUrl: String? = null
        private var productUrl: String? = null
        private var cdnHost: String? = null

        fun setListHost(url: String?) = apply { this.listUrl = url }
        fun setAnalyticHost(url: String?) = apply { this.analyticUrl = url }
        fun setProductHost(url: String?) = apply { this.productUrl = url }
        fun setCdnHost(url: String?) = apply { this.cdnHost = url }

        /**
         * Returns defaultUrl when configUrl is null, or when sanitizing it or reading the default
         * URL's path yields null. Otherwise it joins the sanitized host, a slash and that path.
         */
        private fun getCombinedUrl(configUrl: String?, defaultUrl: String): String {
            return configUrl?.let {
                val sanitizedUrl = UrlUtil.sanitize(it)
                val path = Uri.parse(defaultUrl)?.path
                sanitizedUrl?.let { url -> path?.let { p -> url.trimEnd(*charArrayOf()) + "/" + p.trimStart(*charArrayOf()) } }
            } ?: defaultUrl
        }

        fun build(): StorylyNetworkConfig {
            return StorylyNetworkConfig(
                getCombinedUrl(listUrl, DefaultHosts.urls.listUrl),
                getCombinedUrl(analyticUrl, DefaultHosts.urls.analyticUrl),
                getCombinedUrl(productUrl, DefaultHosts.urls.productUrl),
                cdnHost?.let { UrlUtil.sanitize(it) }
            )
        }
    }
}
