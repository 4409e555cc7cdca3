package com.appsamurai.storyly.config

import com.appsamurai.storyly.StoryGroupListOrientation
import com.appsamurai.storyly.StorylyLayoutDirection
import com.appsamurai.storyly.config.styling.story.StorylyStoryStyling
import com.appsamurai.storyly.config.styling.story.StoryStyling
import com.appsamurai.storyly.data.BarItemStyling
import com.appsamurai.storyly.data.managers.processing.RequestType
import com.appsamurai.storyly.log.StorylyLogLevel
import com.appsamurai.storyly.log.StorylyLogger
import com.appsamurai.storyly.retailmedia.config.STRRetailMediaConfig
import com.appsamurai.storyly.util.LockedValue
import java.util.Locale

/**
 * [STRConfig] is used to provide configuration properties on the initialization of the Storyly.
 *
 * This class is constructed from a builder and holds all configuration data, such as labels and user data.
 *
 * ## Usage
 *
 * To create a [STRConfig] instance, use the [Builder] class and the `build()` method.
 *
 * ```kotlin
 * val config = STRConfig.Builder()
 * .setCustomParameter("your_parameter")
 * .setLabels(setOf("label1", "label2"))
 * .build()
 * ```
 * @property labels The set of string labels.
 * @property userData The map of user-specific key-value data.
 * @see Builder
 */
open class STRConfig(builder: Builder<*>) {

    /**
     * Overrides the integrated framework name.
     */
    fun setFramework(framework: String) {
        this.framework = framework
    }

    internal open val orientation: StoryGroupListOrientation
        get() = StoryGroupListOrientation.Horizontal

    internal var onDataUpdate: ((requestType: RequestType) -> Unit)? = null
    internal var storylyStyle: BarItemStyling? = null

    /**
     * Story styling configuration.
     */
    internal var story: StoryStyling

    /**
     * Product configuration property.
     *
     * The `StorylyProductConfig` is used for storing properties related to products.
     */
    internal var product: StorylyProductConfig

    /**
     * Share configuration property.
     *
     * The `StorylyShareConfig` is used for storing properties related to sharing.
     */
    internal var share: StorylyShareConfig

    /**
     * Network configuration property.
     *
     * The `StorylyNetworkConfig` is used for storing network-related properties.
     */
    internal var network: StorylyNetworkConfig

    /**
     * Layout direction property.
     */
    internal var layoutDirection: StorylyLayoutDirection = StorylyLayoutDirection.LTR

    /**
     * Custom parameter configuration.
     */
    internal var customParameter: String? = null

    /**
     * Labels configuration.
     */
    private var _labels: LockedValue<Set<String>?>

    /**
     * Set of labels, returned lowercased and trimmed.
     */
    var labels: Set<String>?
        get() = _labels.getValue()?.map { s -> s.lowercase(Locale.getDefault()).trim() }?.toSet()
        set(value) {
            synchronized(_labels) {
                _labels.value = value
            }
            onDataUpdate?.invoke(RequestType.StorylyData)
        }

    /**
     * User data configuration.
     */
    private var _userData: LockedValue<Map<String, String>>

    /**
     * User data.
     */
    var userData: Map<String, String>
        get() = _userData.getValue()
        set(value) {
            synchronized(_userData) {
                _userData.value = value
            }
            onDataUpdate?.invoke(RequestType.UserDataUpdate)
        }

    /**
     * Test mode configuration.
     */
    internal var isTestMode: Boolean = false

    /**
     * Locale configuration.
     */
    internal var locale: String?

    /**
     * Language part of the locale.
     */
    internal var language: String? = null

    /**
     * Country part of the locale, if any.
     */
    internal var country: String? = null

    /**
     * Retail media configuration.
     */
    internal var retailMedia: STRRetailMediaConfig?

    /**
     * Framework integrated. Default value is "native"; can be overridden via [setFramework].
     */
    internal var framework: String = "native"

    init {
        this.story = builder.storyStyling
        this.product = builder.productConfig
        this.share = builder.shareConfig
        this.network = builder.networkConfig
        this.layoutDirection = builder.layoutDirection
        this.customParameter = builder.customParameter
        this._labels = LockedValue(builder.labels)
        this._userData = LockedValue(builder.userData)
        this.isTestMode = builder.isTestMode
        this.locale = builder.locale
        this.retailMedia = builder.retailMedia
        this.language = this.locale?.let { Regex("[-_]").split(it, 2) }?.let {
            if (it.size > 1) country = it.last()
            it.firstOrNull()
        }
    }

    /**
     * The Builder class for creating a [STRConfig] instance.
     *
     * Use this builder to configure various properties before constructing a `STRConfig` object.
     *
     * @param T A generic type extending Builder. This is used for method chaining and providing reference to subclasses.
     */
    open class Builder<T : Builder<T>> {

        /**
         * Story styling configuration.
         */
        internal open var storyStyling: StoryStyling = StorylyStoryStyling.Builder().build()

        /**
         * Product configuration property.
         *
         * The `StorylyProductConfig` is used for storing properties related to products.
         */
        internal var productConfig: StorylyProductConfig = StorylyProductConfig.Builder().build()

        /**
         * Share configuration property.
         *
         * The `StorylyShareConfig` is used for storing properties related to sharing.
         */
        internal var shareConfig: StorylyShareConfig = StorylyShareConfig.Builder().build()

        /**
         * Network configuration property.
         *
         * The `StorylyNetworkConfig` is used for storing network-related properties.
         */
        internal var networkConfig: StorylyNetworkConfig = StorylyNetworkConfig.Builder().build()

        /**
         * Layout direction property.
         */
        internal var layoutDirection: StorylyLayoutDirection = StorylyLayoutDirection.LTR

        /**
         * Custom parameter configuration.
         */
        internal var customParameter: String? = null

        /**
         * Labels configuration.
         */
        internal var labels: Set<String>? = null

        /**
         * User data configuration.
         */
        internal var userData: Map<String, String> = emptyMap()

        /**
         * Test mode configuration.
         */
        internal var isTestMode: Boolean = false

        /**
         * Locale configuration.
         */
        internal var locale: String? = null

        /**
         * Configuration for retail media
         */
        internal var retailMedia: STRRetailMediaConfig? = null

        /**
         * Builds the [STRConfig] instance.
         */
        open fun build(): STRConfig = STRConfig(this)

        /**
         * Sets the custom parameter for the configuration.
         * If a null value or a value longer than 200 characters is given, the parameter is cleared.
         *
         * @param parameter The custom parameter to set.
         * @return The builder instance for method chaining.
         */
        fun setCustomParameter(parameter: String?): T {
            this.customParameter = parameter.takeIf { it != null && it.length <= 200 }
            return this as T
        }

        /**
         * Sets the labels for the configuration.
         *
         * @param labels The set of labels to set.
         * @return The builder instance for method chaining.
         */
        fun setLabels(labels: Set<String>?): T {
            this.labels = labels
            return this as T
        }

        /**
         * Sets the layout direction for the configuration.
         *
         * @param direction The layout direction to set.
         * @return The builder instance for method chaining.
         */
        fun setLayoutDirection(direction: StorylyLayoutDirection): T {
            this.layoutDirection = direction
            return this as T
        }

        /**
         * Sets the locale configuration.
         *
         * @param locale The locale to set.
         * @return The builder instance for method chaining.
         */
        fun setLocale(locale: String?): T {
            this.locale = locale
            return this as T
        }

        /**
         * Sets the log level for the configuration.
         *
         * @param level The log level to set.
         * @return The builder instance for method chaining.
         */
        fun setLogLevel(level: StorylyLogLevel): T {
            StorylyLogger.level = level
            return this as T
        }

        /**
         * Sets the network configuration for the configuration.
         *
         * @param config The network configuration to set.
         * @return The builder instance for method chaining.
         */
        fun setNetworkConfig(config: StorylyNetworkConfig): T {
            this.networkConfig = config
            return this as T
        }

        /**
         * Sets the product configuration for the configuration.
         *
         * @param config The product configuration to set.
         * @return The builder instance for method chaining.
         */
        fun setProductConfig(config: StorylyProductConfig): T {
            this.productConfig = config
            return this as T
        }

        /**
         * Sets the retail media configuration.
         *
         * @param config The retail media configuration to set.
         * @return The builder instance for method chaining.
         */
        fun setRetailMediaConfig(config: STRRetailMediaConfig?): T {
            this.retailMedia = config
            return this as T
        }

        /**
         * Sets the share configuration for the configuration.
         *
         * @param config The share configuration to set.
         * @return The builder instance for method chaining.
         */
        fun setShareConfig(config: StorylyShareConfig): T {
            this.shareConfig = config
            return this as T
        }

        /**
         * Sets the test mode configuration.
         *
         * @param isTest A boolean to set the test mode.
         * @return The builder instance for method chaining.
         */
        fun setTestMode(isTest: Boolean): T {
            this.isTestMode = isTest
            return this as T
        }

        /**
         * Sets the user data for the configuration.
         *
         * @param data The user data to set.
         * @return The builder instance for method chaining.
         */
        fun setUserData(data: Map<String, String>): T {
            this.userData = data
            return this as T
        }
    }
}
