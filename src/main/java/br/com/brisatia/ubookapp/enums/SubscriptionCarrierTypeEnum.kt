/*
 * Names the subscription carrier types; toString gives the lowercase key, such as "internal_url"
 * for INTERNAL_URL.
 */
package br.com.brisatia.ubookapp.enums

enum class SubscriptionCarrierTypeEnum(var subscriptionType: String) {
    API("api"),
    INTERNAL_URL("internal_url"),
    EXTERNAL_URL("external_url");

    override fun toString(): String {
        return subscriptionType
    }
}
