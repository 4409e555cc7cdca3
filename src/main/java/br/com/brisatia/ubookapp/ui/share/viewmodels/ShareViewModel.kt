/*
 * Builds the fixed list of share targets for the share sheet. onLoadNewData fills listData with
 * four items (copy link, Instagram, Facebook and others), each with a localized label and an icon,
 * then marks the remote load state as loaded. product is lateinit and must be assigned by the
 * caller before it is read; chapter may stay null.
 */
package br.com.brisatia.ubookapp.ui.share.viewmodels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.ShareItem
import br.com.brisatia.ubookapp.model.ShareItem.ShareItemType
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.LoadStateEnum

import kotlinx.coroutines.flow.MutableStateFlow

class ShareViewModel : BaseViewModel() {
    /**
     * Stays null until the first load, so a null value means nothing has loaded yet rather than an
     * empty list.
     */
    val listData by lazy { MutableStateFlow<ArrayList<ShareItem>?>(null) }

    lateinit var product: Product
    var chapter: ProductChapter? = null

    override fun onLoadNewData() {
        super.onLoadNewData()

        val data = arrayListOf<ShareItem>().apply {
            add(
                ShareItem(
                    ShareItemType.COPY,
                    Kite.string.get(R.string.share_item_copy),
                    R.drawable.share_item_copy_link
                )
            )
            add(
                ShareItem(
                    ShareItemType.INSTAGRAM,
                    Kite.string.get(R.string.share_item_instagram),
                    R.drawable.share_item_instagram
                )
            )
            add(
                ShareItem(
                    ShareItemType.FACEBOOK,
                    Kite.string.get(R.string.share_item_facebook),
                    R.drawable.share_item_facebook
                )
            )
            add(
                ShareItem(
                    ShareItemType.OTHERS,
                    Kite.string.get(R.string.share_item_others),
                    R.drawable.share_item_others
                )
            )
        }

        // The list is assigned before the state changes, so it is already in place when the state
        // reads LOADED.
        listData.value = data
        remoteDataLoadState = LoadStateEnum.LOADED
    }

    /**
     * Always reports that new data is needed; the list is built only from resources, so rebuilding
     * it costs no network work.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }
}
