/*
 * Hands a news audience event to EventSystemService for processing, unchanged.
 */
package br.com.brisatia.ubookapp.backgroundservice

import com.brisatia.domain.Event
import com.brisatia.systemservice.EventSystemService

internal fun saveAudienceForNewsEvent(event: Event) {
    EventSystemService.process(event)
}
