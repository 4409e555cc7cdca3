package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Manager that handles transform manipulation on the contents of a [ReaderView].
 */
public interface ReaderViewTransformManager {
  /**
   * `true` if a transform can be applied.
   */
  public val canTransform: Boolean

  /**
   * Current active transform.
   */
  public val activeTransform: TransformData?

  /**
   * Apply the provided [data] as an active transform.
   *
   * @param data Data describing what transform to apply.
   * @param onSuccess Callback to run when transformation is successful.
   * @param onError Callback to run when transformation fails.
   */
  public fun applyTransform(
    data: TransformData,
    onSuccess: () -> Unit = {},
    onError: (TelnetroException) -> Unit = {}
  )

  /**
   * Zoom the transform towards the position of the provided mouse engine event.
   *
   * @param data Data describing the mouse engine event position.
   * @param zoom Zoom factor to apply to the transform.
   * @param onSuccess Callback to run when transformation is successful.
   * @param onError Callback to run when transformation fails.
   */
  public fun zoomToEventPosition(
    data: MouseEngineEventData,
    zoom: Double,
    onSuccess: () -> Unit = {},
    onError: (TelnetroException) -> Unit = {}
  )
}
