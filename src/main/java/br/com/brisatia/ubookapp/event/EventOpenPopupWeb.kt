/*
 * Carries a single URL string, which is stored without any parsing or checks.
 */
package br.com.brisatia.ubookapp.event

class EventOpenPopupWeb(val url: String)
