/*
 * Parcelable BaseModel carrying a chapter index, an int type, an optional ProductChapter and a
 * chapter-related flag. The Parcel constructor and writeToParcel use the same field order (two
 * ints, the chapter, then one flag byte), and CREATOR rebuilds items through that constructor.
 */
package br.com.brisatia.ubookapp.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.ProductChapter

class ProductDetailsDataItem() : BaseModel, Parcelable {

    var chapterIndex = 0
    var type = 0
    var chapter: ProductChapter? = null
    var isChapterRelated = false
    /**
     * downloadqueueItem is never written to the parcel, so a restored item always has it null.
     */
    var downloadqueueItem: DownloadQueueItem? = null

    constructor(parcel: Parcel) : this() {
        chapterIndex = parcel.readInt()
        type = parcel.readInt()
        val classLoader = ProductChapter::class.java.classLoader
        // The typed readParcelable overload only exists from API 33 on
        chapter = if (Build.VERSION.SDK_INT >= 33) {
            parcel.readParcelable(classLoader, ProductChapter::class.java)
        } else {
            @Suppress("DEPRECATION")
            parcel.readParcelable<Parcelable>(classLoader) as? ProductChapter
        }
        // A flag byte of 1 reads back as true, and so does any other nonzero byte.
        isChapterRelated = parcel.readByte() != 0.toByte()
    }

    fun onPause() {}

    fun onResume() {}

    fun onDestroy() {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(chapterIndex)
        parcel.writeInt(type)
        parcel.writeParcelable(chapter, flags)
        parcel.writeByte(if (isChapterRelated) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductDetailsDataItem> {
        override fun createFromParcel(parcel: Parcel): ProductDetailsDataItem {
            return ProductDetailsDataItem(parcel)
        }

        override fun newArray(size: Int): Array<ProductDetailsDataItem?> {
            return arrayOfNulls(size)
        }
    }
}
