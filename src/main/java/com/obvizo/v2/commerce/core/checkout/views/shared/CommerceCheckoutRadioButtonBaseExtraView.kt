package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A panel shown under a radio row while the row is selected; the row's extra container drives it. */
open class CommerceCheckoutRadioButtonBaseExtraView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {

    var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null

    open fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        this.uiParams = uiParams
    }

    open fun setRadioSelected(isSelected: Boolean) {
        this.isSelected = isSelected
    }
}
