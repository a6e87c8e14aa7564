package com.obvizo.v2.commerce.core.data

import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.Settings
import java.text.NumberFormat
import java.util.Currency

/** Price formatting in the shop's currency, and the shop's tax mode. */
object CommerceUtils {

    @JvmStatic
    fun getFormattedPrice(price: Double): String =
        NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(Settings.getCurrencyCode()) }.format(price)

    /** The label of the taxes row: included in or added to the prices. */
    @JvmStatic
    fun getTaxesModeString(): String =
        if (Settings.isCommerceTaxesIncluded()) Languages.getCommerceCheckoutTaxesIncluded() else Languages.getCommerceCheckoutTaxesExcluded()

    @JvmStatic
    fun hasShippingTaxes(): Boolean = Settings.hasCommerceShippingTaxes()
}
