/*
 * Holds four reader-view synchronization settings and converts them to and from JSON fields. parse
 * falls back to the same defaults as the constructor for any absent field, so parsing what
 * serialize wrote gives back equal options.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class SyncMediaManagedReaderViewSynchronizationOptions(
  public val navigateOnVisibleRangeEndReached: Boolean = true,
  public val timeToDisplayPagesWithoutSyncMedia: Int = 2000,
  public val enabled: Boolean = true,
  public val skipPagesWithoutSyncMedia: Boolean = false,
) {
  /**
   * Writes only field/value pairs with no object start or end, so the caller must open and close
   * the enclosing object around this call.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("navigateOnVisibleRangeEndReached")
    generator.writeBoolean(navigateOnVisibleRangeEndReached)
    generator.writeFieldName("timeToDisplayPagesWithoutSyncMedia")
    generator.writeNumber(timeToDisplayPagesWithoutSyncMedia)
    generator.writeFieldName("enabled")
    generator.writeBoolean(enabled)
    generator.writeFieldName("skipPagesWithoutSyncMedia")
    generator.writeBoolean(skipPagesWithoutSyncMedia)
  }

  public companion object {
    public fun parse(node: ObjectNode): SyncMediaManagedReaderViewSynchronizationOptions {
      val navigateOnVisibleRangeEndReached: Boolean = node.get("navigateOnVisibleRangeEndReached")?.let {
          it.asBoolean()
        } ?: true
      // The 2000 default applies only when the field is absent. A present explicit null or
      // non-numeric text goes through asInt and gives 0 instead.
      val timeToDisplayPagesWithoutSyncMedia: Int = node.get("timeToDisplayPagesWithoutSyncMedia")?.let {
          it.asInt()
        } ?: 2000
      val enabled: Boolean = node.get("enabled")?.let {
          it.asBoolean()
        } ?: true
      val skipPagesWithoutSyncMedia: Boolean = node.get("skipPagesWithoutSyncMedia")?.let {
          it.asBoolean()
        } ?: false
      return SyncMediaManagedReaderViewSynchronizationOptions(
        navigateOnVisibleRangeEndReached = navigateOnVisibleRangeEndReached,
        timeToDisplayPagesWithoutSyncMedia = timeToDisplayPagesWithoutSyncMedia,
        enabled = enabled,
        skipPagesWithoutSyncMedia = skipPagesWithoutSyncMedia,
      )
    }
  }
}
