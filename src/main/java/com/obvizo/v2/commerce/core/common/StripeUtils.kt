package com.obvizo.v2.commerce.core.common

import android.graphics.drawable.Drawable
import com.obvizo.v2.core.data.content.DataManager
import com.stripe.android.R
import com.stripe.android.model.Card

/** The card library's brand icons. */
object StripeUtils {

    /** The icon of the brand, or the library's generic card icon for a brand it doesn't know (such as "Multi"). */
    @JvmStatic
    fun getSvgBrandIcon(brand: String): Drawable? = DataManager.getVectorDrawableFromResource(Card.BRAND_RESOURCE_MAP[brand] ?: R.drawable.ic_unknown)
}
