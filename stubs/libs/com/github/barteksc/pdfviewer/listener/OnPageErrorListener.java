// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageErrorListener (AndroidPdfViewer is not served).
package com.github.barteksc.pdfviewer.listener;

/**
 * Told when a page cannot be shown.
 */
public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
