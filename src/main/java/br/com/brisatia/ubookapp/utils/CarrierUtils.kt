/*
 * Picks one country and its carrier list from a map by position and packs both into a
 * CarriersByCountry.
 */
package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.model.CarriersByCountry

import com.brisatia.domain.CarrierListByCountryItem

object CarrierUtils {

    @JvmStatic
    fun getByIndex(countries: HashMap<String, ArrayList<CarrierListByCountryItem>>?, index: Int):CarriersByCountry? {
        if(countries != null && countries.size != 0) {
            // Positions follow HashMap key iteration order, not insertion order; with three keys,
            // index 3 exceeds 2 and yields null, as does a null or empty map.
            val array: Array<String> = countries.keys.toTypedArray()
            return if (index > (array.size - 1)) {
                null
            } else {
                val country = array[index]
                val list: ArrayList<CarrierListByCountryItem>? = countries[country]
                val carriersByCountry = CarriersByCountry()
                carriersByCountry.carrierListByCountryItem = list
                carriersByCountry.country = country
                carriersByCountry
            }
        } else
            return null
    }
}
