/*
 * Each call to getThemeList builds a new list whose only entry is a new DarkTheme.
 */
package br.com.brisatia.ubookapp.data

import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.theme.DarkTheme

import java.util.ArrayList

object ThemeData {
    fun getThemeList(): List<BaseTheme> {
        return ArrayList<BaseTheme>().apply {
            add(DarkTheme())
        }
    }
}
