/*
 * Holds the chosen featured tab as a plain string with no validation.
 */
package br.com.brisatia.ubookapp.event

class EventChangeFeaturedTab(val featuredTab: String)
