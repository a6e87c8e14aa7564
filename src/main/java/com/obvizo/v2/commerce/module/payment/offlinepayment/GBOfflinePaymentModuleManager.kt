package com.obvizo.v2.commerce.module.payment.offlinepayment

import com.obvizo.v2.data.Settings

/** The on/off switch of the offline payment (paid later, by a ticket). */
object GBOfflinePaymentModuleManager {

    /** Active when "payment_offline" is one of the settings' modules. */
    val isModuleActivated: Boolean
        get() = Settings.isModuleActivated("payment_offline")
}
