/*
 * Marks a reader publication that also carries mutable PDF options.
 */
package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

interface PdfReaderPublication: ReaderPublication {
	var options: PdfReaderPublicationOptions;
}
