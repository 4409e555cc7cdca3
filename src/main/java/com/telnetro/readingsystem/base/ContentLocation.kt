package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * A rendered area of the publication that can report its locator and look up navigation references
 * to it.
 */
public interface ContentLocation {
  /**
   * The SimpleLocatorData indicating the current location in the publication where the content is rendered.
   */
  public fun getLocator(): SimpleLocatorData

  /**
   * Fetches information about which references the rendered content in this area is used
   * by. A navigation item could for example be a footnote or endnote.
   */
  public fun fetchNavigationItemReferences(
    options: FetchNavigationItemReferencesOptions,
    onSuccess: (FetchNavigationItemReferencesResultData) -> Unit,
    onError: (TelnetroException) -> Unit,
  )
}
