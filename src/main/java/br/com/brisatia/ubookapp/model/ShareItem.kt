/*
 * A share option: its ShareItemType kind, title and integer image.
 */
package br.com.brisatia.ubookapp.model

class ShareItem(
        val type: ShareItemType,
        val title: String,
        val image: Int

) {
        enum class ShareItemType {
                OTHERS, COPY, INSTAGRAM, FACEBOOK
        }

}
