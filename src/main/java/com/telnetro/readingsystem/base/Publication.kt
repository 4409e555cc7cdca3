package com.telnetro.readingsystem.base

import com.telnetro.core.publication.base.ContentDocumentLayout

/**
 * The original publication a [ReaderPublication] was compiled from, before compilation; its
 * description is a [com.telnetro.core.publication.base.PublicationData].
 */
interface Publication {
    /** The layout its content documents take unless a document says otherwise. */
    val defaultLayout: ContentDocumentLayout
}
