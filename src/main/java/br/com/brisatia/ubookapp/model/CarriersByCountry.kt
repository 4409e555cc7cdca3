/*
 * Model that pairs a country string with a list of carrier items and can be passed as an Android
 * Parcelable. Only country is written to and read from the parcel, so an instance rebuilt from a
 * parcel has a null carrier list.
 */
package br.com.brisatia.ubookapp.model

import android.os.Parcel
import android.os.Parcelable

import com.brisatia.domain.CarrierListByCountryItem

class CarriersByCountry() : BaseModel, Parcelable {
    var country: String? = null
    var carrierListByCountryItem: ArrayList<CarrierListByCountryItem>? = null

    /**
     * Reads fields in the same order that writeToParcel writes them, so a field added to one must
     * be added to the other at the same position.
     */
    constructor(parcel: Parcel) : this() {
        country = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the creator by the name CREATOR when it rebuilds the object; newArray
     * returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<CarriersByCountry> {
        override fun createFromParcel(parcel: Parcel): CarriersByCountry {
            return CarriersByCountry(parcel)
        }

        override fun newArray(size: Int): Array<CarriersByCountry?> {
            return arrayOfNulls(size)
        }
    }
}
