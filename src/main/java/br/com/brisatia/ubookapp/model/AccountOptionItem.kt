/*
 * Describes one row of an account options list: a layout type, the action it triggers, two texts
 * and two drawable ids. Type pairs each layout kind with an Int code, and Action is a plain list
 * of choices with no attached data. The full constructor sets every field. The shorter constructor
 * delegates to it with a blank subtitle and an image of 0.
 */
package br.com.brisatia.ubookapp.model

class AccountOptionItem : BaseModel {
    var type: Type
    var action: Action
    var title: String
    var subTitle: String
    var image: Int = 0
    var icon: Int = 0

    /**
     * Codes run from 1 to 4 and must stay distinct if anything maps a value back to its Type.
     */
    enum class Type(val value: Int) {
        DEFAULT(1), TITLE_APPS(2), ITEM_APPS(3), CANCEL_MESSAGE(4)
    }

    enum class Action {
        NONE,
        LOGOUT,
        MANAGE_SUBSCRIPTIONS,
        MY_BENEFITS,
        GO_TO_KIDS,
        GO_TO_TEST,
        GO_TO_APP_BRISATIA,
        GO_TO_APP_MUSIC,
        GO_TO_APP_NEWS,
        GO_TO_APP_KIDS,
        FAQ,
        CONTACT,
        MY_DATA,
        PURCHASE_HISTORY,
        DIGITAL_LICENSE,
        PRIVACY_POLICY,
        TERMS_AND_CONDITIONS,
        SUBSCRITION_DETAILS,
        USE_VOUCHER,
        RECOVER_IAB_PURCHASES,
        MANAGE_GOOGLE_SUBSCRIPTIONS,
        CANCEL_SUBSCRIPTION,
    }

    /**
     * This is the only constructor that writes the fields; the shorter one delegates here.
     */
    constructor(
            type: Type,
            action: Action,
            title: String,
            subTitle: String,
            image: Int,
            icon: Int,
    ) {
        this.type = type
        this.action = action
        this.title = title
        this.subTitle = subTitle
        this.image = image
        this.icon = icon
    }

    /**
     * The older account list (AccountFragment) gives each row a title and one drawable and no
     * subtitle; the adapter draws DEFAULT rows from icon, so the drawable goes there.
     */
    constructor(
            type: Type,
            action: Action,
            title: String,
            icon: Int,
    ) : this(type, action, title, "", 0, icon)
}
