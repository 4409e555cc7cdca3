// Stand-in for com.github.barteksc.pdfviewer.listener.OnTapListener (AndroidPdfViewer is not served).
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

/**
 * Told about a tap on the view; returning true consumes it.
 */
public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
