/*
 * A fun interface; implementations must accept a null transform as well as a present one.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.TransformData

/**
 * Called when the view's transform (zoom and pan) changes; null once no transform applies.
 */
public fun interface OnActiveTransformChangedListener {
    public fun onActiveTransformChanged(transform: TransformData?): Unit;
}
