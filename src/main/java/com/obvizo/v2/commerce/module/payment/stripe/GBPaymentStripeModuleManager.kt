package com.obvizo.v2.commerce.module.payment.stripe

import com.obvizo.v2.data.Settings

/** The on/off switch of the card (Stripe) payment module. */
class GBPaymentStripeModuleManager {

    /** Active when "payment_stripe" is one of the settings' modules. */
    val isModuleActivated: Boolean
        get() = Settings.isModuleActivated("payment_stripe")

    companion object {
        private val sInstance = GBPaymentStripeModuleManager()

        @JvmStatic
        fun getInstance() = sInstance
    }
}
