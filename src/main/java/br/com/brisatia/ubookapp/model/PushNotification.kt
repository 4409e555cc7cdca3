/*
 * Holds the string fields of a push notification and carries them between Android components
 * through Parcel. writeToParcel writes the eleven fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. Both lists must change together, or values will
 * land in the wrong fields. The platform rebuilds instances through the CREATOR companion.
 */
package br.com.brisatia.ubookapp.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class PushNotification() : BaseModel, Parcelable {

    /**
     * Must be named CREATOR so that Parcelable can find it. Besides the factory methods, it holds
     * the vibrate flag value and the MT_ string constants.
     */
    companion object CREATOR : Parcelable.Creator<PushNotification> {
        private const val VIBRATE_ENABLED = "1"
        const val MT_SIMPLE = "simple"
        const val MT_PRODUCT = "product"
        const val MT_INTERNAL_URL = "internal-url"
        const val MT_EXTERNAL_URL = "external-url"
        const val MT_POPUP_URL = "popup-url"

        override fun createFromParcel(parcel: Parcel): PushNotification {
            return PushNotification(parcel)
        }

        override fun newArray(size: Int): Array<PushNotification?> {
            return arrayOfNulls(size)
        }
    }

    var mt: String? = null
    var title: String? = null
    var image: String? = null
    var deeplink: String? = null
    var message: String? = null
    var tt: String? = null
    var stt: String? = null
    var catalogId: String? = null
    var url: String? = null
    var vibrate: String? = null
    var sound: String? = null

    /**
     * The reads must match writeToParcel one for one; a null written there comes back as null
     * here.
     */
    constructor(parcel: Parcel) : this() {
        mt = parcel.readString()
        title = parcel.readString()
        image = parcel.readString()
        deeplink = parcel.readString()
        message = parcel.readString()
        tt = parcel.readString()
        stt = parcel.readString()
        catalogId = parcel.readString()
        url = parcel.readString()
        vibrate = parcel.readString()
        sound = parcel.readString()
    }

    /**
     * Returns true only when vibrate is exactly "1". Null, empty or any other text, such as
     * "true", gives false.
     */
    fun isVibrationEnabled(): Boolean =
        if (!TextUtils.isEmpty(vibrate))
            vibrate == VIBRATE_ENABLED
        else
            false

    /**
     * The order here defines the wire layout that the Parcel constructor expects.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mt)
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(deeplink)
        parcel.writeString(message)
        parcel.writeString(tt)
        parcel.writeString(stt)
        parcel.writeString(catalogId)
        parcel.writeString(url)
        parcel.writeString(vibrate)
        parcel.writeString(sound)
    }

    override fun describeContents(): Int {
        return 0
    }
}
