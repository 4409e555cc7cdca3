/*
 * Three helpers set which bottom navigation items show as checked: none of them, the one at an
 * index, or the one with a given id. Each helper turns off exclusive checking on group 0, writes
 * the flag on every item, and then turns exclusive checking back on.
 */
package br.com.brisatia.ubookapp.extensions

import com.google.android.material.bottomnavigation.BottomNavigationView

fun BottomNavigationView.uncheckAllItems() {
    menu.setGroupCheckable(0, true, false)
    (0 until menu.size()).forEach {
        menu.getItem(it).isChecked = false
    }
    menu.setGroupCheckable(0, true, true)
}

/**
 * An index outside 0 until menu.size() matches no item, so with three items, index 5 leaves all
 * three unchecked.
 */
fun BottomNavigationView.checkItemByIndex(index: Int) {
    menu.setGroupCheckable(0, true, false)
    (0 until menu.size()).forEach {
        menu.getItem(it).isChecked = index == it
    }
    menu.setGroupCheckable(0, true, true)
}

fun BottomNavigationView.checkItemById(itemId: Int) {
    menu.setGroupCheckable(0, true, false)
    (0 until menu.size()).forEach {
        menu.getItem(it).isChecked = menu.getItem(it).itemId == itemId
    }
    menu.setGroupCheckable(0, true, true)
}
