/*
 * Adds mutable EPUB options, plus creation and disposal of media overlay sync timelines, to a
 * reader publication.
 */
package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

interface EpubReaderPublication : ReaderPublication {
	var options: EpubReaderPublicationOptions

	/**
	 * The result arrives through the onSuccess or onError callback rather than as a return value.
	 */
	fun createMediaOverlaySyncMediaTimeline(readerDocuments: List<ReaderDocument>, onSuccess: (SyncMediaTimeline) -> Unit, onError: (TelnetroException) -> Unit)
	fun destroySyncMediaTimeline(timeline: SyncMediaTimeline)
}
