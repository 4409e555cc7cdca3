/*
 * Carries the player state plus position, duration and progress values, all mutable and stored as
 * passed.
 */
package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.PlayerStateEnum

class EventPlayerMediaDataChanged(var state: PlayerStateEnum, var currentPosition: Long, var duration: Long, var currentPositionInSeconds: Long, var durationInSeconds: Long, var progress: Int) {

}
