/*
 * Holds one radio option's tag, text and selected state and moves them through a Parcel.
 * createFromParcel reads the tag, the text and the flag in the order writeToParcel wrote them.
 */
package br.com.brisatia.ubookapp.ui.bottomsheetmenu.models

import android.os.Parcel
import android.os.Parcelable

class BottomSheetMenuRadioGroupItem(
    var tag: String,

    var text: String,

    var selected: Boolean
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tag)
        dest.writeString(text)
        // The Boolean is stored as an int, 1 for true and 0 for false, and reading treats any
        // nonzero value as true.
        dest.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BottomSheetMenuRadioGroupItem> =
            object : Parcelable.Creator<BottomSheetMenuRadioGroupItem> {
                override fun createFromParcel(parcel: Parcel): BottomSheetMenuRadioGroupItem {
                    return BottomSheetMenuRadioGroupItem(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                    )
                }

                override fun newArray(size: Int): Array<BottomSheetMenuRadioGroupItem?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
