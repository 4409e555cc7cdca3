/*
 * Checks the intro's marketplace picker: which marketplaces the list offers, and what picking one
 * changes. Picking Mexico closes the list and returns to the intro, which then names Mexico. The
 * choice is held by the core and by the shared data that the next launch reads.
 */
package br.com.brisatia.ubookapp.ui.start

import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.start.AccountSteps.open
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import br.com.brisatia.ubookapp.ui.start.marketplace.views.activity.MarketplaceListActivity
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.SharedDataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The intro's marketplace selector: the list offers the visible marketplaces, and the one picked
 * becomes the core's, is kept for the next start and is what the intro then shows.
 */
@RunWith(ProgramRunner::class)
class MarketplaceTest : ServerTest() {
    /**
     * The reset puts the intro back on the default marketplace, which the test taps by its
     * Brazilian title.
     */
    @get:Rule
    val newUser = AccountSteps.NewUser()

    @Test
    fun aNewUserPicksMexicoOnTheIntro() {
        val intro = ProgramStart.launch(server)
        // The intro's marketplace name is the button that opens the list.
        val list = open(intro, intro.getString(R.string.marketplace_title_br))

        assertEquals(MarketplaceListActivity::class.java, list.javaClass)
        assertTrue(Screen.shows(list, list.getString(R.string.marketplace_title_mx)))
        // Ecuador is known to the core but hidden outside its own app.
        assertFalse(Screen.shows(list, list.getString(R.string.marketplace_title_ec)))

        // Picking a marketplace starts the intro again.
        val back = open(list, list.getString(R.string.marketplace_title_mx))

        assertEquals(StartIntroActivity::class.java, back.javaClass)
        // The list finishes itself after a pick, so pressing back will not return to it.
        assertTrue(list.isFinishing)
        // The failure message lists the intro's texts, to show what it named instead.
        assertTrue(ProgramStart.texts(back).toString(), Screen.shows(back, back.getString(R.string.marketplace_title_mx)))
        assertEquals("mx", ApplicationCore.shared().marketplace.marketplaceId)
        // The pick is stored as well, not only held in the core.
        assertEquals("mx", SharedDataHelper.getMarketplace())
    }
}
