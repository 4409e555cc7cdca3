/*
 * Callback taking an annotation of generic type T plus the mouse event data; it has one method to
 * implement.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation

public interface OnAnnotationClickListener<T> {
    public fun onAnnotationClick(annotation: ReaderViewAnnotation<T>, eventData: MouseEngineEventData): Unit;
}
