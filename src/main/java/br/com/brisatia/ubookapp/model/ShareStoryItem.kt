/*
 * A story share entry: its kind, image and video strings, and a list of colors.
 */
package br.com.brisatia.ubookapp.model

import java.util.ArrayList

class ShareStoryItem(
        val type: ShareStoryItemType,
        val image: String,
        val video: String,
        val colors: ArrayList<String>

) {
    enum class ShareStoryItemType {
        IMAGE, VIDEO, COLOR
    }

}
