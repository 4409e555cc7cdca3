/*
 * Immutable event payload holding an id plus optional action and screen references.
 */
package br.com.brisatia.ubookapp.event

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

class EventStartGoogleIAB(
    val id: String,
    val refAction: ReferenceAction?,
    val refScreen: ReferenceScreen?,
)
