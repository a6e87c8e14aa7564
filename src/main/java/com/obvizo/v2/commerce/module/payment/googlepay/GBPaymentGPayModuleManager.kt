package com.obvizo.v2.commerce.module.payment.googlepay

import com.obvizo.v2.data.Settings

/** The on/off switch of the Google Pay payment module. */
class GBPaymentGPayModuleManager {

    /** Active when "payment_gpay" is one of the settings' modules. */
    val isModuleActivated: Boolean
        get() = Settings.isModuleActivated("payment_gpay")

    companion object {
        private val sInstance = GBPaymentGPayModuleManager()

        @JvmStatic
        fun getInstance() = sInstance
    }
}
