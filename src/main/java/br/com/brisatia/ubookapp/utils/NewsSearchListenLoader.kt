/*
 * Fetches a single news item by id on the calling coroutine, then switches to the main thread to
 * either hand it to the player or dismiss the progress dialog. On success the item is wrapped in a
 * one-element list and passed to PlayerSystemService.listenNews, whose listener callbacks drive
 * the progress dialog, the error dialog and the handling of refused access. A failed fetch only
 * hides the dialog, with no message shown.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.systemservice.NewsSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The two contexts have separate roles: context is used for the player, the dialogs and the
 * subscription screen, while alertContext is used only for the no-access alert; the two reference
 * values are forwarded only when the subscription screen opens.
 */
class NewsSearchListenLoader(
    private val newsItemId: Long?,
    private val context: Context,
    private val refActionForSubscription: ReferenceAction?,
    private val refScreenForSubscription: ReferenceScreen?,
    private val alertContext: Context?
) {

    suspend fun load() {
        // newsItemId must be non-null, since a null id throws here before any fetch or UI work,
        // and this method then never hides the progress dialog.
        val data = NewsSystemService.getByNewsItemId(newsItemId!!)

        // Everything below touches dialogs and the player, so it runs on the main thread once the
        // fetch has returned.
        withContext(Dispatchers.Main) {
            val list = ArrayList<NewsItem>()

            if (data.response.success) {
                UIUtil.hideProgressDialog()
                list.add(data.newsItem)

                // With a one-item list, newsItemIndex 0 selects the fetched item itself.
                PlayerSystemService.listenNews(
                    context,
                    newsItemList = list,
                    newsItemIndex = 0,
                    fullShelf = false,
                    listId = 0,
                    showPlayer = true,
                    accessSource = "Details",
                    listener = object : PlayerSystemServiceListenForNewsListener {
                        override fun onShowLoading() = UIUtil.showProgressDialog(context)

                        override fun onHideLoading() = UIUtil.hideProgressDialog()

                        override fun onListen() {
                            Logger.i("The player was opened")
                        }

                        override fun onError(message: String?) {
                            UIUtil.hideProgressDialog()

                            UIUtil.showErrorDialog(
                                context,
                                Kite.string.get(R.string.dialog_title),
                                message
                            )
                        }

                        // When access is refused, the environment flag chooses between opening the
                        // subscription flow and a plain alert with an OK button.
                        override fun onCannotAccess() {
                            UIUtil.hideProgressDialog()

                            if (EnvironmentUtil.showSubscriptionPopup()) {
                                AppUtil.goToSubscription(
                                    context = context,
                                    product = null,
                                    list = null,
                                    refAction = refActionForSubscription,
                                    refScreen = refScreenForSubscription
                                )
                            } else {
                                UIUtil.showSingleChoiceAlert(
                                    context = alertContext,
                                    message = Kite.string.get(R.string.dialog_dont_have_access_to_content),
                                    title = Kite.string.get(R.string.dialog_title),
                                    positiveButtonName = Kite.string.get(R.string.dialog_ok_button)
                                )
                            }
                        }

                        override fun getPlayerIntent(
                            context: Context?,
                            newsItem: NewsItem?,
                            listId: Long
                        ): Intent? {
                            return null
                        }
                    }
                )
            } else {
                UIUtil.hideProgressDialog()
            }
        }
    }
}
