/*
 * Mutable BaseModel pairing a replaceable FeaturedData with a Long videoProgress starting at zero.
 */
package br.com.brisatia.ubookapp.model

import com.brisatia.domain.FeaturedData

class FeaturedDataItem(var featuredData: FeaturedData) : BaseModel {
    var videoProgress = 0L

    fun onPause() {}

    fun onResume() {}

    fun onDestroy() {}
}
