/*
 * Carries a chapter id and a bookmark time for a selected bookmark.
 */
package br.com.brisatia.ubookapp.event

class EventBookmarkSelection(val chapterId: Long, val bookmarkTime: Int)
