/*
 * Navigation request built around an ItemNavigationEnum; one secondary constructor also sets the
 * query text, the other sets a private fromPush flag that has no public getter.
 */
package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.ItemNavigationEnum

class EventChangeItemNavigation(var item: ItemNavigationEnum) {
	var query: String = ""
	private var fromPush: Boolean = false

	constructor(item: ItemNavigationEnum, fromPush: Boolean) : this(item)
    {
        this.fromPush = fromPush
    }

    constructor(item: ItemNavigationEnum, query: String) : this(item)
    {
        this.item = item
        this.query = query
    }
}
