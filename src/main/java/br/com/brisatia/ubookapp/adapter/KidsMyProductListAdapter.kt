/*
 * Kids variant of the product list adapter. It overrides the download icons and cover multipliers,
 * and tints the progress bars white. After the base bind, it turns any action view the base left
 * INVISIBLE into GONE.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyProduct

class KidsMyProductListAdapter(context: Context, myProductList: ArrayList<MyProduct>, layoutForItem: Int, listId: Long, canShowSticker: Boolean) : MyProductListAdapter(context, myProductList, layoutForItem, listId, canShowSticker) {

    override val productDownloadUncheckedIconRes: Int = R.drawable.kids_ic_download
    override val productDownloadCheckedIconRes: Int = R.drawable.kids_ic_download_success

    override val coverImageMultiplier: Double = 1.5
    override val coverImageMultiplierForPodcast: Double = 1.0

    override fun setupTheme(holder: ViewHolder, downloaded: Boolean) {
        // SRC_IN keeps each drawable's shape and alpha but replaces its colour with white, so the
        // bars stay white whatever the download state.
        holder.pbDownloadProgress?.progressDrawable?.colorFilter = PorterDuffColorFilter(Kite.color[R.color.white], PorterDuff.Mode.SRC_IN)
        holder.pbProcess?.indeterminateDrawable?.colorFilter = PorterDuffColorFilter(Kite.color[R.color.white], PorterDuff.Mode.SRC_IN)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The base bind must run first, because it sets the visibilities that the checks below
        // read.
        super.onBindViewHolder(holder, position)

        // Hidden action views are collapsed so they take no space in the kids layout
        if (holder.btDownload?.visibility == View.INVISIBLE) {
            holder.btDownload?.visibility = View.GONE
        }

        if (holder.btCancel?.visibility == View.INVISIBLE) {
            holder.btCancel?.visibility = View.GONE
        }

        if (holder.pbProcess?.visibility == View.INVISIBLE) {
            holder.pbProcess?.visibility = View.GONE
        }

        if (holder.btDelete?.visibility == View.INVISIBLE) {
            holder.btDelete?.visibility = View.GONE
        }
    }

}
