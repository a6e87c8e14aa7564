package com.obvizo.v2.commerce.core.common.bagreminder.interfaces

/** The clicks of the bag reminder's buttons. */
interface BagReminderListener {
    fun onCheckoutButtonClick()
    fun onSeeBagButtonClick()
}
