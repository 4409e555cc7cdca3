/*
 * Opens EPUB container assets protected by a custom DRM scheme. The code reads
 * META-INF/encryption.xml into a map from resource URI to algorithm, then wraps the container so
 * that each resource is transformed when it is fetched. UBDecryptor decides, per resource path,
 * whether to wrap a resource in UBDecryptingResource, which decrypts its bytes with SecurityHelper
 * and the shared drmKey. The resulting publication gets an unrestricted protection service that
 * carries the caller's credentials.
 */
package br.com.brisatia.ubookapp.app.security

import com.brisatia.helper.SecurityHelper
import java.io.StringReader
import java.net.URLDecoder
import javax.xml.parsers.DocumentBuilderFactory
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.protection.ContentProtection
import org.readium.r2.shared.publication.services.ContentProtectionService
import org.readium.r2.shared.publication.services.contentProtectionServiceFactory
import org.readium.r2.shared.util.DebugError
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.shared.util.asset.ContainerAsset
import org.readium.r2.shared.util.data.Container
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.format.Specification
import org.readium.r2.shared.util.resource.Resource
import org.readium.r2.shared.util.resource.TransformingContainer
import org.readium.r2.shared.util.resource.TransformingResource
import org.w3c.dom.Element
import org.xml.sax.InputSource

class UBReadiumContentProtection(
    private val drmKey: String
) : ContentProtection {

    override suspend fun open(
        asset: Asset,
        credentials: String?,
        allowUserInteraction: Boolean
    ): Try<ContentProtection.OpenResult, ContentProtection.OpenError> {

        // Non-container assets fail with AssetNotSupported before their format is checked.
        if (asset !is ContainerAsset) {
            return Try.failure(
                ContentProtection.OpenError.AssetNotSupported(
                    DebugError("Only container assets are supported")
                )
            )
        }

        if (!asset.format.conformsTo(Specification.Epub)) {
            return Try.failure(
                ContentProtection.OpenError.AssetNotSupported(
                    DebugError("The asset is not an EPUB file")
                )
            )
        }

        // With an empty key, the asset passes through unwrapped, with a no-op publication callback
        // and no protection service installed.
        if (drmKey.isEmpty()) {
            return Try.success(ContentProtection.OpenResult(asset) {})
        }

        // A failure to read encryption.xml becomes OpenError.Reading. A missing file yields an
        // empty map, so no resource matches and every resource is returned unchanged.
        return parseEncryptionData(asset.container)
            .map { encryptionData ->
                val decryptor = UBDecryptor(
                    drmKey = drmKey,
                    encryptionData = encryptionData
                )

                // Decryption happens lazily: TransformingContainer calls decryptor.transform for
                // each resource that is fetched, and the original format is kept.
                val decryptedAsset = ContainerAsset(
                    asset.format,
                    TransformingContainer(
                        container = asset.container,
                        transform = decryptor::transform
                    )
                )

                val factory = CustomContentProtectionService.createFactory(credentials)

                // onCreatePublication runs with the publication's services builder in scope and
                // installs the unrestricted service factory there.
                ContentProtection.OpenResult(
                    asset = decryptedAsset,
                    onCreatePublication = {
                        servicesBuilder.contentProtectionServiceFactory = factory
                    }
                )
            }
            .mapFailure { ContentProtection.OpenError.Reading(it) }
    }

    private suspend fun parseEncryptionData(container: Container<Resource>): Try<Map<String, String>, ReadError> {
        val url = Url("META-INF/encryption.xml")!!
        // Absence of the file is treated as no encrypted resources, not as an error.
        val encryptionResource = container[url] ?: return Try.success(emptyMap())
        return encryptionResource
            .read()
            .map { it.toString(Charsets.UTF_8) }
            .map { encryptionXmlString ->
                parseEncryptionXML(encryptionXmlString)
            }
    }

    /**
     * Builds a map from each EncryptedData element's CipherReference URI to its EncryptionMethod
     * Algorithm, in the xmlenc namespace. Entries missing either value are skipped, and a later
     * entry with the same URI overwrites an earlier one. On any parse error, the stack trace is
     * printed and whatever was collected so far is returned, possibly an empty map.
     */
    private fun parseEncryptionXML(xmlString: String): Map<String, String> {
        val result = mutableMapOf<String, String>()
        try {
            val inputSource = InputSource(StringReader(xmlString))
            val dbf = DocumentBuilderFactory.newInstance()
            dbf.isNamespaceAware = true
            // Reject DTDs so that external entities in the EPUB can't be resolved
            try {
                // This feature is parser-specific. If the parser rejects it, the exception is
                // ignored and parsing continues with only entity expansion disabled.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            } catch (e: Exception) {
            }
            dbf.isExpandEntityReferences = false
            val db = dbf.newDocumentBuilder()
            val nodes =
                db.parse(inputSource).getElementsByTagNameNS(
                    "http://www.w3.org/2001/04/xmlenc#",
                    "EncryptedData"
                )
            for (i in 0 until nodes.length) {
                val node = nodes.item(i)
                if (node !is Element) continue

                // item(0) is null when no EncryptionMethod child exists. The safe cast then yields
                // null and the value falls back to an empty string.
                val uriString = node.getElementsByTagNameNS(
                    "http://www.w3.org/2001/04/xmlenc#",
                    "EncryptionMethod"
                ).item(0).let {
                    it as? Element
                }?.getAttribute("Algorithm") ?: ""

                val typeString = node
                    .getElementsByTagNameNS(
                        "http://www.w3.org/2001/04/xmlenc#",
                        "CipherReference"
                    )
                    .item(0)
                    .let { it as? Element }
                    ?.getAttribute("URI") ?: ""

                if (typeString.isNotEmpty() && uriString.isNotEmpty()) {
                    result[typeString] = uriString
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Reports the publication as unrestricted with full rights. Only the scheme and the
     * credentials distinguish this service.
     */
    private class CustomContentProtectionService(
        override val isRestricted: Boolean,
        override val credentials: String?,
        override val rights: ContentProtectionService.UserRights
    ): ContentProtectionService {

        companion object {
            /**
             * The factory ignores the service context and builds a new service each time it is
             * invoked.
             */
            fun createFactory(
                credentials: String?
            ): (Publication.Service.Context) -> ContentProtectionService = { _ ->
                CustomContentProtectionService(
                    isRestricted = false,
                    credentials = credentials,
                    rights = ContentProtectionService.UserRights.Unrestricted
                )
            }
        }

        override val error: org.readium.r2.shared.util.Error? = null

        override val scheme: ContentProtection.Scheme = ContentProtection.Scheme(
            uri = "http://brisatia.com/2020/algorithmDrm"
        )
    }

    internal class UBDecryptor(
        private val drmKey: String,
        private val encryptionData: Map<String, String>
    ) {

        /**
         * The URL path is decoded and then matched against the map keys, either exactly or by
         * substring. For example, OEBPS/ch%201.xhtml decodes to OEBPS/ch 1.xhtml, which a key of
         * ch 1.xhtml also matches. The first matching entry, in map iteration order, decides the
         * algorithm.
         */
        fun transform(url: Url, resource: Resource): Resource {
            var path = url.toString()

            try {
                // If decoding fails, the raw, still-encoded path is used for matching.
                path = URLDecoder.decode(path, "UTF-8")
            } catch (exception: Exception) {}

            val method = encryptionData.firstNotNullOfOrNull { entry ->
                if (entry.key == path || path.contains(entry.key)) {
                    entry.value
                } else {
                    null
                }
            }

            return when (method) {
                null -> {
                    resource
                }
                "http://brisatia.com/2020/algorithmDrm" -> {
                    UBDecryptingResource(
                        resource = resource,
                        drmKey = drmKey
                    )
                }
                else -> {
                    resource
                }
            }
        }
    }

    private class UBDecryptingResource(
        resource: Resource,
        private val drmKey: String
    ) : TransformingResource(resource) {

        /**
         * The whole content is decrypted after it is read. Read errors pass through untouched.
         */
        override suspend fun transform(data: Try<ByteArray, ReadError>): Try<ByteArray, ReadError> =
            data.map { bytes ->
                val result = SecurityHelper.decryptEpubData(bytes, true, drmKey)
                // An empty result from SecurityHelper is treated as a failed decryption, so the
                // original bytes are returned instead.
                if (result.isEmpty()) bytes else result
            }
    }
}
