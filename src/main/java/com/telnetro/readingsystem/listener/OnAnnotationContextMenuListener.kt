/*
 * Callback taking an annotation of generic type T plus the mouse event data when a context menu is
 * shown.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation

public interface OnAnnotationContextMenuListener<T> {
    public fun onContextMenuShown(annotation: ReaderViewAnnotation<T>, eventData: MouseEngineEventData): Unit;
}
