package com.obvizo.v2.commerce.module.payment.paypal

import com.obvizo.v2.data.Settings

/** The on/off switch of the PayPal payment module. */
class GBPaymentPaypalModuleManager {

    /** Active when "payment_paypal" is one of the settings' modules. */
    val isModuleActivated: Boolean
        get() = Settings.isModuleActivated("payment_paypal")

    companion object {
        private val sInstance = GBPaymentPaypalModuleManager()

        @JvmStatic
        fun getInstance() = sInstance
    }
}
