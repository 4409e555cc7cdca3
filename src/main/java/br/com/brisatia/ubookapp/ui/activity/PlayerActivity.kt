/*
 * Hosts the audio player screen and starts it from intents. The screen picks a radio or a regular
 * player fragment from the app's shared player data and keeps a reference to it. Back presses are
 * ignored while that fragment reports itself locked. An event-bus subscription starts Google Play
 * billing, and once billing setup completes the purchase begins. The companion factories write the
 * extras this class and its fragments read back, keyed by fixed strings such as "list-id".
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.ui.fragment.PlayerFragment
import br.com.brisatia.ubookapp.ui.radio.player.views.RadioPlayerFragment
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class PlayerActivity : BaseActivity() {

    /**
     * Holds the fragment created by getFragmentInstance so onBackPressed can check its lock; it
     * stays null until that method has run.
     */
    protected var fragment: PlayerFragment? = null

    override fun getFragmentInstance(): PlayerFragment {
        // A missing "list-id" extra becomes 0L, so the player fragment always gets a value.
        val listId = intent.getLongExtra("list-id", 0L)
        return when {
            // The radio choice comes from global player state, not from this intent. The result
            // type is PlayerFragment, so RadioPlayerFragment must be a subclass of it.
            Application.getInstance().playerData.isRadio -> RadioPlayerFragment.newInstance(listId)

            else -> PlayerFragment.newInstance(listId)
        }.apply {
            // The reference is stored as a side effect of building the fragment, so onBackPressed
            // sees whichever fragment was created last.
            this@PlayerActivity.fragment = this
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val fragment = this.fragment
        // A null fragment is treated as unlocked. For example, a back press before any fragment
        // exists still navigates back, but with a locked fragment it does nothing.
        if (fragment == null || !fragment.locked) {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    @Suppress("KotlinConstantConditions")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventStartGoogleIAB(event: EventStartGoogleIAB?) {
        // Both the event and its id must be present; the !! on the next line relies on this check,
        // because event.id is read a second time.
        if (event != null && event.id != null) {
            setupGooglePlayBilling(event.id!!, event.refAction, event.refScreen)
        }
    }

    override suspend fun onAfterSetupGoogleIABHelper(billingCode: String) {
        super.onAfterSetupGoogleIABHelper(billingCode)
        // Runs after the base setup has finished; the false argument is passed to
        // startPaymentByBillingCode unchanged.
        startPaymentByBillingCode(billingCode, false)
    }

    override fun registerForEventBus() = true


    companion object {
        fun newIntent(context: Context, product: Product, chapterIndex: Int, time: Int, listId: Long): Intent {
            return createIntentForClass(PlayerActivity::class.java, context, product, chapterIndex, time, null, listId)
        }

        fun newIntent(context: Context, newsItem: NewsItem, listId: Long): Intent {
            // A news item has no product, chapter or position, so null, -1 and -1 fill those
            // slots. For example, listId 7 gives "chapter-index" -1, "time" -1 and "list-id" 7.
            return createIntentForClass(PlayerActivity::class.java, context, null, -1, -1, newsItem, listId)
        }

        fun newIntent(context: Context, radioChannelId: Long, listId: Long): Intent {
            return createIntentForClass(PlayerActivity::class.java, context, radioChannelId, listId)
        }

        fun newIntent(context: Context, listId: Long): Intent {
            // Carries only the list id; "product" and "news-item" are written as null extras, not
            // left out.
            return createIntentForClass(PlayerActivity::class.java, context, null, -1, -1, null, listId)
        }

        /**
         * Takes the activity class as a parameter, so the same extra keys can target
         * PlayerActivity or another class passed by the caller.
         */
        fun createIntentForClass(
            playerClass: Class<*>,
            context: Context,
            product: Product?,
            chapterIndex: Int,
            time: Int,
            newsItem: NewsItem?,
            listId: Long
        ): Intent {
            return Intent(context, playerClass).apply {
                putExtra("product", product)
                putExtra("chapter-index", chapterIndex)
                putExtra("time", time)
                putExtra("news-item", newsItem)
                putExtra("list-id", listId)
            }
        }

        /**
         * The radio variant writes only "list-id" and "channel-id", so "product", "chapter-index",
         * "time" and "news-item" are absent from this intent.
         */
        fun createIntentForClass(
            playerClass: Class<*>,
            context: Context,
            radioChannelId: Long,
            listId: Long
        ): Intent {
            return Intent(context, playerClass).apply {
                putExtra("list-id", listId)
                putExtra("channel-id", radioChannelId)
            }
        }
    }
}
