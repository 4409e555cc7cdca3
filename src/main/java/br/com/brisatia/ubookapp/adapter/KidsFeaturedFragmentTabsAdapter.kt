/*
 * Builds the custom view for each tab of the kids featured pager. Position 0 shows a listen image
 * and any other position a read image, each in an on variant for the selected tab and an off
 * variant otherwise. The drawable is found by a name built from the marketplace's
 * imageResourceByLanguage, and the image is aligned right for the first tab and left for the rest.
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

class KidsFeaturedFragmentTabsAdapter(fragment: Fragment) : FeaturedFragmentTabsAdapter(fragment) {

	fun getTabView(context: Context, position: Int, selectedTabPosition: Int): View {
		// Inflated with no parent, so layout attributes on the root of kids_custom_tab are not
		// applied.
		val v = LayoutInflater.from(context).inflate(R.layout.kids_custom_tab, null)
		val tabImage = v.findViewById<ImageView>(R.id.tabImage)!!
		val marketplace = ApplicationCore.shared().marketplace

		val res = Application.instance.resources

		if (position == 0) {
			//Aba audio.
			if (position == selectedTabPosition) {
				// If imageResourceByLanguage were "xx", this looks up kids_listen_on_xx;
				// getIdentifier returns 0 when no drawable has that name.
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

		// The cast requires tabImage to sit directly in a RelativeLayout in kids_custom_tab.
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
