package com.obvizo.v2.commerce.core.common

import android.graphics.drawable.Drawable

/** Stand-in for the card-payment service's brand icons, which can't be had here: there is no icon. */
object StripeUtils {

    @JvmStatic
    fun getSvgBrandIcon(brand: String): Drawable? = null
}
