/*
 * Loads a stored pause by id and sends it to PauseSystemService.
 */
package br.com.brisatia.ubookapp.backgroundservice

import com.brisatia.domain.LocalPause
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.PauseSystemService

internal fun savePauseRemoteBody(pauseId: Long) {
    val localPause: LocalPause = PauseRepository.findById(pauseId)
    // Only a pause with a positive id is sent; any other is dropped.
    if (localPause.id > 0) {
        PauseSystemService.save(localPause)
    }
}
