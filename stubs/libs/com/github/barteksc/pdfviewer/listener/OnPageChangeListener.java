// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageChangeListener (AndroidPdfViewer is not served).
package com.github.barteksc.pdfviewer.listener;

/**
 * Told when the shown page changes.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
