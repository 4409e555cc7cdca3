/*
 * Maps each AdMob featured banner format to its string key. toString returns that key, and
 * fromValue turns a key back into the constant, returning null for any string it does not know.
 */
package br.com.brisatia.ubookapp.enums

enum class AdMobFeaturedDataTypeEnum(internal var value: String) {
    AD_MOB_LARGE_BANNER("ad-mob-large-banner"),
    AD_MOB_MEDIUM_RECTANGLE("ad-mob-medium-rectangle"),
    AD_MOB_LEADER_BOARD("ad-mob-leader-board");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Matches exact, case-sensitive strings: "ad-mob-leader-board" gives AD_MOB_LEADER_BOARD,
         * while "Ad-Mob-Leader-Board" gives null.
         */
        fun fromValue(value: String): AdMobFeaturedDataTypeEnum? {
            return when(value) {
                "ad-mob-large-banner" -> AD_MOB_LARGE_BANNER
                "ad-mob-medium-rectangle" -> AD_MOB_MEDIUM_RECTANGLE
                "ad-mob-leader-board" -> AD_MOB_LEADER_BOARD
                else -> null
            }
        }
    }
}
