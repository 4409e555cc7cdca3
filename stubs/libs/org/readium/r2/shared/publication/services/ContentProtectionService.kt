// Stand-in for Readium's org.readium.r2.shared.publication.services.ContentProtectionService
// (Readium is not served): what the DRM of an opened publication allows.
@file:JvmName("ContentProtectionServices")

package org.readium.r2.shared.publication.services

import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.ServiceFactory
import org.readium.r2.shared.publication.protection.ContentProtection
import org.readium.r2.shared.util.Error

/**
 * The state of a publication's DRM: whether it is unlocked, with which [credentials], the user's
 * [rights], and the [error] that kept it locked.
 */
interface ContentProtectionService : Publication.Service {

    /** True when the content can't be read, for example when the DRM could not unlock it. */
    val isRestricted: Boolean

    /** The credentials that unlocked the publication, if any. */
    val credentials: String?

    /** What the user may do with the content. */
    val rights: UserRights

    /** Why the publication is restricted, or null. */
    val error: Error?

    /** The DRM scheme protecting the publication. */
    val scheme: ContentProtection.Scheme

    /**
     * What the user may do with the protected content.
     */
    interface UserRights {

        /** No limits: the rights of a publication the DRM leaves fully open. */
        object Unrestricted : UserRights
    }
}

/** The factory of the publication's [ContentProtectionService], or null for none. */
var Publication.ServicesBuilder.contentProtectionServiceFactory: ServiceFactory?
    get() = factories[ContentProtectionService::class]
    set(value) {
        if (value == null) {
            factories.remove(ContentProtectionService::class)
        } else {
            factories[ContentProtectionService::class] = value
        }
    }
