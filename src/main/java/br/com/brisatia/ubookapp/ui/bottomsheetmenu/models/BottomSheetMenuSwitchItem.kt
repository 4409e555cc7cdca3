/*
 * Holds one switch's tag, text and enabled state and moves them through a Parcel. createFromParcel
 * reads the three fields in the order writeToParcel wrote them.
 */
package br.com.brisatia.ubookapp.ui.bottomsheetmenu.models

import android.os.Parcel
import android.os.Parcelable

class BottomSheetMenuSwitchItem(
    var tag: String,

    var text: String,

    var enabled: Boolean
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tag)
        dest.writeString(text)
        // The Boolean goes out as an int, 1 or 0, and on reading any value other than 0 becomes
        // true.
        dest.writeInt(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BottomSheetMenuSwitchItem> =
            object : Parcelable.Creator<BottomSheetMenuSwitchItem> {
                override fun createFromParcel(parcel: Parcel): BottomSheetMenuSwitchItem {
                    return BottomSheetMenuSwitchItem(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                    )
                }

                override fun newArray(size: Int): Array<BottomSheetMenuSwitchItem?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
