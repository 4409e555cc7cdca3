// Stand-in for Readium's org.readium.r2.shared.publication.protection.ContentProtection (Readium is
// not served): the type of the DRM handlers handed to the publication opener.
package org.readium.r2.shared.publication.protection

import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Error
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.shared.util.data.ReadError

/**
 * Unlocks the assets of one DRM scheme when a publication is opened.
 */
interface ContentProtection {

    /**
     * Opens [asset] when it is protected by this scheme; an asset of another scheme fails with
     * [OpenError.AssetNotSupported], so the next protection can try it.
     */
    suspend fun open(
        asset: Asset,
        credentials: String?,
        allowUserInteraction: Boolean
    ): Try<OpenResult, OpenError>

    /**
     * The unlocked [asset] and the changes [onCreatePublication] makes to the publication built
     * from it, such as adding a protection service.
     */
    class OpenResult(
        val asset: Asset,
        val onCreatePublication: Publication.Builder.() -> Unit = {}
    )

    /**
     * Why a protection could not open an asset.
     */
    sealed class OpenError(override val message: String, override val cause: Error?) : Error {

        /** The asset is not one this protection handles. */
        class AssetNotSupported(cause: Error? = null) : OpenError("Asset is not supported.", cause)

        /** The asset could not be read. */
        class Reading(cause: ReadError) : OpenError("The asset could not be read.", cause)
    }

    /**
     * A DRM scheme, known by its [uri].
     */
    data class Scheme(val uri: String)
}
