/*
 * A button starts with no type, so typeOfButton is null until setTypeOfButton runs. After that the
 * type can be replaced but not cleared, since the setter takes only a non-null value.
 */
package br.com.brisatia.ubookapp.model

/**
 * One button of the kids-mode number pad that guards the way out of kids mode. The pad shows the
 * digits one to nine and the adapter labels each button with its type's text.
 */
class KidsNumberPad : BaseModel {

    private var type: KidsNumberPadTypeOfButtons? = null

    val typeOfButton: KidsNumberPadTypeOfButtons?
        get() = type

    fun setTypeOfButton(typeOfButton: KidsNumberPadTypeOfButtons) {
        type = typeOfButton
    }

    /**
     * The digits of the pad; toString gives the digit itself, which is the button's label.
     */
    enum class KidsNumberPadTypeOfButtons(private val digit: String) {
        ONE("1"),
        TWO("2"),
        THREE("3"),
        FOUR("4"),
        FIVE("5"),
        SIX("6"),
        SEVEN("7"),
        EIGHT("8"),
        NINE("9");

        /**
         * Code that prints the enum, such as a TextView label, gets "1" rather than ONE.
         */
        override fun toString(): String = digit
    }
}
