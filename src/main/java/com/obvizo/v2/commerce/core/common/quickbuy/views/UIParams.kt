package com.obvizo.v2.commerce.core.common.quickbuy.views

import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.commerce.models.GBVariant

/** The parameters of a QuickBuyContainer: its button's style and what a tap on the button does. */
class UIParams(private val buttonSettings: GBSettingsButton?) {

    var quickBuyButtonClickedCallBack: QuickBuyButtonClickedCallBack? = null

    fun getQuickBuyButtonSettings(): GBSettingsButton? = buttonSettings

    interface QuickBuyButtonClickedCallBack {
        /** The button of quickBuyContainer was tapped for variant; call setIsLoading(false) once done. */
        fun buttonClickedCall(variant: GBVariant, quickBuyContainer: QuickBuyContainer)
    }
}
