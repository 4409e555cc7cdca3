// Stand-in for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener (AndroidPdfViewer is not served).
package com.github.barteksc.pdfviewer.listener;

/**
 * Told when the document has loaded, with its page count.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
