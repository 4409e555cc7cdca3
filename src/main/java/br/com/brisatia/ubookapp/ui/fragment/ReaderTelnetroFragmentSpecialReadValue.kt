package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Subclassing TypeReference keeps the generic type at runtime, so Jackson can build
 * SimpleLocatorData.
 */
class ReaderTelnetroFragmentSpecialReadValue : TypeReference<SimpleLocatorData>()
