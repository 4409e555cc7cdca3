// Stand-in for Readium's org.readium.r2.shared.util.resource.TransformingContainer (Readium is not
// served).
package org.readium.r2.shared.util.resource

import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.data.Container

/**
 * A container whose entries are those of [container], each passed with its URL through
 * [transform] when it is looked up.
 */
class TransformingContainer(
    private val container: Container<Resource>,
    private val transform: (Url, Resource) -> Resource
) : Container<Resource> {

    override fun get(url: Url): Resource? = container[url]?.let { transform(url, it) }
}
