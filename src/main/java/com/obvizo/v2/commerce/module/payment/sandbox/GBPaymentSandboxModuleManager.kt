package com.obvizo.v2.commerce.module.payment.sandbox

import com.obvizo.v2.data.Settings

/** The on/off switch of the sandbox (test) payment module. */
class GBPaymentSandboxModuleManager {

    /** Active when "payment_sandbox" is one of the settings' modules. */
    val isModuleActivated: Boolean
        get() = Settings.isModuleActivated("payment_sandbox")

    companion object {
        private val sInstance = GBPaymentSandboxModuleManager()

        @JvmStatic
        fun getInstance() = sInstance
    }
}
