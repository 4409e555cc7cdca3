/*
 * Banner pager for kids screens: a BannerPagerAdapter that sets its progress bar color to white on
 * construction.
 */
package br.com.brisatia.ubookapp.adapter

import br.com.brisatia.ubookapp.R

import com.brisatia.domain.FeaturedDataBanner

class KidsBannerPagerAdapter(featuredDataObjects: ArrayList<FeaturedDataBanner>) : BannerPagerAdapter(featuredDataObjects) {
	init {
		setProgressBarColor(R.color.white)
	}
}
