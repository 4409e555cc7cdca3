// Stand-in for Readium's org.readium.r2.shared.util.asset.Asset (Readium is not served).
package org.readium.r2.shared.util.asset

import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.data.Container
import org.readium.r2.shared.util.format.Format
import org.readium.r2.shared.util.resource.Resource

/**
 * A publication file that has been found and can be opened.
 */
interface Asset {
    /** Where the asset was found; null for one built in memory, such as a decrypted container. */
    val url: AbsoluteUrl?
}

/**
 * An asset on the local file system.
 */
class FileAsset(override val url: AbsoluteUrl, val file: java.io.File) : Asset

/**
 * An asset made of several resources, such as the files of an EPUB archive, in a given [format].
 */
class ContainerAsset(val format: Format, val container: Container<Resource>) : Asset {
    override val url: AbsoluteUrl? get() = null
}
