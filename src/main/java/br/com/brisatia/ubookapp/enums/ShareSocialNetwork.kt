/*
 * Gives each social network a lowercase string id, such as "facebook".
 */
package br.com.brisatia.ubookapp.enums

enum class ShareSocialNetwork(val id: String) {
    FACEBOOK("facebook"),
    INSTAGRAM("instagram")
}
