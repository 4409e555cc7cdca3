/*
 * Chapter list for kids screens: every constructor argument goes unchanged to ChapterListAdapter,
 * and the six overridden color properties all return white, so title, info, synopsis,
 * download-success icon and both queue buttons share one color. Each getter looks up R.color.white
 * through Kite on every read; no value is stored, so changing one color means editing only its
 * getter.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

class KidsChapterListAdapter(context: Context?,
	product: Product,
	productChapterList: ArrayList<ProductChapter>?,
	listId: Long,
	refAction: ReferenceAction?,
	refScreen: ReferenceScreen?,
	refSearch: ReferenceSearch?,
	refActionForSubscription: ReferenceAction?,
	refScreenForSubscription: ReferenceScreen?) : ChapterListAdapter(context,
	product,
	productChapterList,
	listId,
	refAction,
	refScreen,
	refSearch,
	refActionForSubscription,
	refScreenForSubscription) {

	override val tvTitleColor: Int get() {
		return Kite.color[R.color.white]
	}

	override val tvInfoColor: Int get() {
		return Kite.color[R.color.white]
	}

	override val tvSynopsisColor: Int get() {
		return Kite.color[R.color.white]
	}

	override val ivDownloadSuccessColor: Int get() {
		return Kite.color[R.color.white]
	}

	override val btAddToQueueColor: Int get() {
		return Kite.color[R.color.white]
	}

	override val btStopDownloadQueueColor: Int get() {
		return Kite.color[R.color.white]
	}
}
