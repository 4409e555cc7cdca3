package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Subclassing TypeReference keeps the generic type, letting Jackson read a stored bookmark
 * locator.
 */
class ReaderTelnetroFragmentDeleteBookmarkReadValue : TypeReference<SimpleLocatorData>()
