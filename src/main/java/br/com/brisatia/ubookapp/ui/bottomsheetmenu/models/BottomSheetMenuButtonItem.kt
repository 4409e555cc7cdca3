/*
 * Holds a menu button's tag, text and click handler and moves them through a Parcel. writeToParcel
 * writes the tag, the text, then the handler as a serialized object, and createFromParcel reads
 * them back in that same order.
 */
package br.com.brisatia.ubookapp.ui.bottomsheetmenu.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class BottomSheetMenuButtonItem(
    var tag: String,

    var text: String,

    var onClick: () -> Unit
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tag)
        dest.writeString(text)
        dest.writeSerializable(onClick as Serializable)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Android looks up to
     * rebuild this class from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<BottomSheetMenuButtonItem> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): BottomSheetMenuButtonItem {
            return BottomSheetMenuButtonItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializable() as (() -> Unit)
            )
        }

        override fun newArray(size: Int): Array<BottomSheetMenuButtonItem?> {
            return arrayOfNulls(size)
        }
    }
}
