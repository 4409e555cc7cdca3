package br.com.brisatia.ubookapp.ui.bottomsheetmenu.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Class for configuring BottomSheetMenuView
 *
 * @param tag Custom tag for this view
 * @param menuTitle Title of the menu to be displayed
 * @param cancelButtonTitle Text for the cancel button
 * @param height Height of this bottom sheet menu
 * @param screenNameForAnalytics Name of the screen for analytics
 * @param screenTypeForAnalytics Type of the screen for analytics
 * @param userData Extra data to be used
 */
class BottomSheetMenuConfig(
    var tag: String,
    var menuTitle: String = "",
    var cancelButtonTitle: String,
    var height: Float = 0f,
    var screenNameForAnalytics: String,
    var screenTypeForAnalytics: String,
    var userData: Any? = null
) : Parcelable {
    /**
     * Field order here must match createFromParcel exactly; Parcel keeps no field names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tag)
        dest.writeString(menuTitle)
        dest.writeString(cancelButtonTitle)
        dest.writeFloat(height)
        dest.writeString(screenNameForAnalytics)
        dest.writeString(screenTypeForAnalytics)
        // writeValue stores a type marker with the value, so userData must be a type Parcel can
        // write or this throws.
        dest.writeValue(userData)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable machinery needs.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BottomSheetMenuConfig> =
            object : Parcelable.Creator<BottomSheetMenuConfig> {
                override fun createFromParcel(parcel: Parcel): BottomSheetMenuConfig {
                    // The readString calls use !!, so a null written for any string field fails
                    // here, not at write time.
                    return BottomSheetMenuConfig(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readFloat(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readValue(BottomSheetMenuConfig::class.java.classLoader)
                    )
                }

                override fun newArray(size: Int): Array<BottomSheetMenuConfig?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
