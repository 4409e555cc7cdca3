/*
 * Sleep-timer snapshot whose fields have private setters; the full constructor sets all three
 * values.
 */
package br.com.brisatia.ubookapp.event

class EventSleepTimerChanged {
    var timeToSleep: Long = 0L
        private set
    var millisUntilFinished: Long = 0L
        private set
    var isCanShow: Boolean = false
        private set

    constructor(timeToSleep: Long, millisUntilFinished: Long, isCanShow: Boolean) {
        this.timeToSleep = timeToSleep
        this.millisUntilFinished = millisUntilFinished
        this.isCanShow = isCanShow
    }

    /**
     * Sets only the flag, so both timer values stay at 0L.
     */
    constructor(isCanShow: Boolean) {
        this.isCanShow = isCanShow
    }
}
