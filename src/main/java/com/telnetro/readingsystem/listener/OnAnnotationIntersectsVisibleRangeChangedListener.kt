/*
 * Single-method callback that receives the annotation, of generic type T, whose intersection with
 * the visible range changed.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.ReaderViewAnnotation

public interface OnAnnotationIntersectsVisibleRangeChangedListener<T> {
    public fun onAnnotationIntersectsVisibleRangeChanged(annotation: ReaderViewAnnotation<T>): Unit;
}
