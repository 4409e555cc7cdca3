/*
 * Builds the custom view for each tab of the kids my-products pager, on top of
 * MyProductFragmentTabsAdapter. Tab 0 gets a listen drawable and every other tab a read drawable,
 * choosing the on or off variant by comparing position with selectedTabPosition. Drawable names
 * end with the marketplace's imageResourceByLanguage, and the first tab's image is aligned right
 * while the others align left.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application

import com.brisatia.core.ApplicationCore

class KidsMyProductFragmentTabsAdapter(fragment: Fragment) :
	MyProductFragmentTabsAdapter(fragment) {

	fun getTabView(context: Context, position: Int, selectedTabPosition: Int): View {
		// No parent is passed, so layout attributes on the root of kids_custom_tab are dropped.
		val v = LayoutInflater.from(context).inflate(R.layout.kids_custom_tab, null)
		val tabImage = v.findViewById<ImageView>(R.id.tabImage)!!
		val marketplace = ApplicationCore.shared().marketplace

		val res = Application.instance.resources

		if (position == 0) {
			//Aba audio.
			if (position == selectedTabPosition) {
				// With imageResourceByLanguage "xx" the name is kids_listen_on_xx; an unmatched
				// name makes getIdentifier return 0.
				val resources = res.getIdentifier("kids_listen_on_${marketplace.imageResourceByLanguage}", "drawable", Application.instance.packageName)
				tabImage.setImageResource(resources)
			} else {
				val resources = res.getIdentifier("kids_listen_off_${marketplace.imageResourceByLanguage}", "drawable", Application.instance.packageName)
				tabImage.setImageResource(resources)
			}

		} else {
			//Aba texto.
			if (position == selectedTabPosition) {
				val resources = res.getIdentifier("kids_read_on_${marketplace.imageResourceByLanguage}", "drawable", Application.instance.packageName)
				tabImage.setImageResource(resources)

			} else {
				val resources = res.getIdentifier("kids_read_off_${marketplace.imageResourceByLanguage}", "drawable", Application.instance.packageName)
				tabImage.setImageResource(resources)
			}
		}

		// Throws ClassCastException unless tabImage's parent is a RelativeLayout.
		val layoutParams = tabImage.layoutParams as RelativeLayout.LayoutParams
		if (position == 0) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
		}
		tabImage.layoutParams = layoutParams

		return v
	}
}
