/*
 * Holds the app-wide theme choice in Application.instance.appData. setupThemeList loads the list
 * from ThemeData, setCurrentTheme picks one by id and persists it, and applyThemeForTextViews
 * colours views from the current choice. setupThemeList must run first, because setCurrentTheme
 * searches that list and reads its first entry.
 */
package br.com.brisatia.ubookapp.theme

import android.text.TextUtils
import android.widget.TextView
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.data.ThemeData
import com.cioccarellia.kite.Kite
import com.brisatia.helper.SharedDataHelper

object ThemeUtils {

    fun setupThemeList() {
        Application.instance.appData.themeList = ThemeData.getThemeList()
    }

    fun setCurrentTheme(id: String) {
        // The first match wins on duplicate ids. For example, id "dark" sets the theme whose id is
        // "dark", saves "dark" and returns before the fallback.
        if (!TextUtils.isEmpty(id)) {
            for (theme in Application.instance.appData.themeList) {
                if (theme.id == id) {
                    Application.instance.appData.currentTheme = theme
                    SharedDataHelper.setTheme(Application.instance.appData.currentTheme.id)
                    return
                }
            }
        }
        // Unknown or empty id: fall back to the first registered theme
        Application.instance.appData.currentTheme = Application.instance.appData.themeList[0]
        // The fallback is saved too, so an unknown stored id is overwritten. An empty list throws
        // at index 0 instead.
        SharedDataHelper.setTheme(Application.instance.appData.currentTheme.id)
    }

    fun applyThemeForTextViews(vararg textViews: TextView?) {
        for (view in textViews) {
            if (view == null) {
                continue
            }
            // Resolves the textColor resource id through Kite.color at call time. Views coloured
            // earlier keep their old colour after a theme change until this is called again.
            view.setTextColor(
                Kite.color[
                    Application.instance.appData.currentTheme.textColor
                ]
            )
        }
    }
}
