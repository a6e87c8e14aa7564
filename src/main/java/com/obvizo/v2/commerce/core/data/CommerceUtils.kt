package com.obvizo.v2.commerce.core.data

import com.obvizo.v2.data.Settings
import java.text.NumberFormat
import java.util.Currency

/** Price formatting in the shop's currency. */
object CommerceUtils {

    @JvmStatic
    fun getFormattedPrice(price: Double): String =
        NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(Settings.getCurrencyCode()) }.format(price)
}
