/*
 * Declares five plain states, with no fields or methods, in declaration order.
 */
package br.com.brisatia.ubookapp.enums

enum class PingStateTypeEnum {
        NONE,
        CLEANING,
        FINISHED,
        APP_UPGRADE_REQUIRED,
        APP_UPGRADE_REQUEST
}
