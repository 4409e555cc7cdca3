/*
 * The poster sets a tag with setTag and each subscriber compares it through tagIsEqual: an event
 * tagged "a" matches "a", while an untagged event matches nothing, not even a null tag.
 */
package br.com.brisatia.ubookapp.event

/**
 * Base of the EventBus events that answer one request: the requester makes a tag, the work that
 * posts the event copies it, and each subscriber handles only the event whose tag equals its own,
 * since several screens may have started the same kind of work.
 */
open class BaseEvent {

    private var tag: String? = null

    fun setTag(tag: String?) {
        this.tag = tag
    }

    fun getTag(): String? = tag

    /**
     * True when this event carries the given tag; an event posted without a tag matches no
     * subscriber's tag.
     */
    fun tagIsEqual(tag: String?): Boolean = this.tag != null && this.tag == tag
}
