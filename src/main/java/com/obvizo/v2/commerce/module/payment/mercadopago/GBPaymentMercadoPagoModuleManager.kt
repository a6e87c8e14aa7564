package com.obvizo.v2.commerce.module.payment.mercadopago

import com.obvizo.v2.data.Settings

/** The on/off switch of the MercadoPago module. */
object GBPaymentMercadoPagoModuleManager {

    /** Active when "payment_mercadopago" is one of the settings' modules. */
    val isModuleActivated: Boolean
        get() = Settings.isModuleActivated("payment_mercadopago")
}
