/*
 * Describes one bottom sheet menu entry: an enum type, a tag, text and up to three optional child
 * lists of buttons, radio options and switches. writeToParcel flattens everything into a Parcel,
 * and CREATOR.createFromParcel reads it back field by field in the same order. Each child is
 * handed to its own class's writeToParcel or CREATOR. Children are written back to back with no
 * per-child length, so every child's read must consume exactly what its write produced.
 */
package br.com.brisatia.ubookapp.ui.bottomsheetmenu.models

import android.os.Parcel
import android.os.Parcelable
import br.com.brisatia.ubookapp.enums.BottomSheetMenuItemTypeEnum

class BottomSheetMenuItem(
    var type: BottomSheetMenuItemTypeEnum,
    var tag: String,
    var text: String = "",
    var buttonItems: ArrayList<BottomSheetMenuButtonItem>? = null,
    var radioGroupItems: ArrayList<BottomSheetMenuRadioGroupItem>? = null,
    var switchItems: ArrayList<BottomSheetMenuSwitchItem>? = null
) : Parcelable {
    // Each list is written as a presence flag, then its size and its elements
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The enum travels by name, and createFromParcel passes that name to valueOf, which throws
        // IllegalArgumentException if no constant has it.
        dest.writeString(type.name)
        dest.writeString(tag)
        dest.writeString(text)
        // A null list writes only 0, while an empty list writes 1 then 0, so null and empty stay
        // distinct. For example, two buttons write 1, then 2, then each button's tag, text and
        // handler.
        if (buttonItems == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(buttonItems!!.size)
            for (buttonItem in buttonItems!!) {
                buttonItem.writeToParcel(dest, flags)
            }
        }
        if (radioGroupItems == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(radioGroupItems!!.size)
            for (radioGroupItem in radioGroupItems!!) {
                radioGroupItem.writeToParcel(dest, flags)
            }
        }
        if (switchItems == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(switchItems!!.size)
            for (switchItem in switchItems!!) {
                switchItem.writeToParcel(dest, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BottomSheetMenuItem> =
            object : Parcelable.Creator<BottomSheetMenuItem> {
                override fun createFromParcel(parcel: Parcel): BottomSheetMenuItem {
                    // The !! calls throw if a string was written as null.
                    val type = BottomSheetMenuItemTypeEnum.valueOf(parcel.readString()!!)
                    val tag = parcel.readString()!!
                    val text = parcel.readString()!!
                    var buttonItems: ArrayList<BottomSheetMenuButtonItem>? = null
                    val countButtonItems = parcel.readInt()
                    // Any nonzero flag means the list was present. The list is created before the
                    // loop, so a size of 0 still yields an empty list rather than null.
                    if (countButtonItems != 0) {
                        val countTemp = parcel.readInt()
                        buttonItems = arrayListOf()
                        for (i in 0 until countTemp) {
                            buttonItems.add(BottomSheetMenuButtonItem.CREATOR.createFromParcel(parcel))
                        }
                    }
                    // Radio options and then switches are read after buttons, matching the order
                    // writeToParcel uses; changing the order on one side alone misreads every
                    // later value.
                    var radioGroupItems: ArrayList<BottomSheetMenuRadioGroupItem>? = null
                    val countRadioGroupItems = parcel.readInt()
                    if (countRadioGroupItems != 0) {
                        val countTemp = parcel.readInt()
                        radioGroupItems = arrayListOf()
                        for (i in 0 until countTemp) {
                            radioGroupItems.add(
                                BottomSheetMenuRadioGroupItem.CREATOR.createFromParcel(
                                    parcel
                                )
                            )
                        }
                    }
                    var switchItems: ArrayList<BottomSheetMenuSwitchItem>? = null
                    val countSwitchItems = parcel.readInt()
                    if (countSwitchItems != 0) {
                        val countTemp = parcel.readInt()
                        switchItems = arrayListOf()
                        for (i in 0 until countTemp) {
                            switchItems.add(
                                BottomSheetMenuSwitchItem.CREATOR.createFromParcel(
                                    parcel
                                )
                            )
                        }
                    }
                    // Each list argument is null exactly when its flag was 0.
                    return BottomSheetMenuItem(
                        type,
                        tag,
                        text,
                        buttonItems,
                        radioGroupItems,
                        switchItems
                    )
                }

                override fun newArray(size: Int): Array<BottomSheetMenuItem?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
