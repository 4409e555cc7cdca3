/*
 * Carries a chapter id as a mutable Long and nothing else.
 */
package br.com.brisatia.ubookapp.event

class EventPlayerChapterChanged(var chapterId: Long) {

}
