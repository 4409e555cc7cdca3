/*
 * Reports purchase processing results and passes the nullable tag to BaseEvent's setTag in init.
 */
package br.com.brisatia.ubookapp.event

class EventProcessIAPPurchasesFinished(
	tag: String?,
	val purchasesCount: Int,
	val isAddedToOtherCustomer: Boolean,
	val email: String
) : BaseEvent() {

    init {
        setTag(tag)
    }

    // region PUBLIC METHODS

    fun hasPurchases(): Boolean {
		// Zero and negative counts both give false.
		return purchasesCount > 0
    }

    // endregion
}
