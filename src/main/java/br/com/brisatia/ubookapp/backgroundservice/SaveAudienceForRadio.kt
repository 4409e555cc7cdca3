package br.com.brisatia.ubookapp.backgroundservice

import com.brisatia.domain.Event
import com.brisatia.systemservice.EventSystemService

private fun saveAudienceForRadio(event: Event) {
    EventSystemService.process(event)
}
