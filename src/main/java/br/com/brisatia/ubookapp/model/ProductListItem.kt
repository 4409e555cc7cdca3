/*
 * Parcelable list row model where each secondary constructor pairs a ProductListItemType with one
 * payload: a product, a subscription addon, filter-criteria list data, a spacing value, or a title
 * with a tag. Fields a constructor does not set stay null or zero. Parceling writes space, tag,
 * product, title and addon, then the type name last.
 */
package br.com.brisatia.ubookapp.model

import android.os.Parcel
import android.os.Parcelable

import br.com.brisatia.ubookapp.enums.ProductListItemType

import com.brisatia.domain.Product
import com.brisatia.domain.SubscriptionAddon
import com.brisatia.systemservice.ProductSystemServiceGetListByFilterCriteriaData

class ProductListItem() : BaseModel, Parcelable {

    /**
     * The no-arg constructor leaves type unset, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var type: ProductListItemType
    lateinit var productListData: ProductSystemServiceGetListByFilterCriteriaData

    var space = 0
    var tag = 0
    var product: Product? = null
    var title: String? = null
    var subscriptionAddon: SubscriptionAddon? = null

    constructor(type: ProductListItemType) : this() {
        this.type = type
    }

    constructor(type: ProductListItemType, productListData: ProductSystemServiceGetListByFilterCriteriaData) : this() {
        this.type = type
        this.productListData = productListData
    }

    constructor(type: ProductListItemType, product: Product) : this() {
        this.type = type
        this.product = product
    }

    constructor(type: ProductListItemType, subscriptionAddon: SubscriptionAddon) : this() {
        this.type = type
        this.subscriptionAddon = subscriptionAddon
    }

    constructor(type: ProductListItemType, space: Int) : this() {
        this.type = type
        this.space = space
    }

    constructor(type: ProductListItemType, title: String, tag: Int) : this() {
        this.type = type
        this.title = title
        this.tag = tag
    }

    /**
     * Reads must follow the write order in writeToParcel. productListData is not
     * parceled, so reading it on a restored item throws until it is assigned.
     */
    constructor(parcel: Parcel) : this() {
        space = parcel.readInt()
        tag = parcel.readInt()
        product = parcel.readParcelable(Product::class.java.classLoader)
        title = parcel.readString()
        subscriptionAddon = parcel.readParcelable(SubscriptionAddon::class.java.classLoader)
        // The type name is read last because writeToParcel writes it last. A name matching no enum
        // constant makes valueOf throw IllegalArgumentException.
        type = ProductListItemType.valueOf(parcel.readString()!!)
    }

    /**
     * True only when a product was set, for example by the product constructor or by a parcel that
     * held one.
     */
    val isProductInitialized: Boolean
        get() = product != null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(space)
        parcel.writeInt(tag)
        parcel.writeParcelable(product, flags)
        parcel.writeString(title)
        parcel.writeParcelable(subscriptionAddon, flags)
        // Because the enum is stored by name, renaming a constant makes valueOf fail on parcels
        // written with the old name.
        parcel.writeString(type.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductListItem> {
        override fun createFromParcel(parcel: Parcel): ProductListItem {
            return ProductListItem(parcel)
        }

        override fun newArray(size: Int): Array<ProductListItem?> {
            return arrayOfNulls(size)
        }
    }
}
