package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The area under a radio row: it hands the row's style and selected state to its extra panels. */
class CommerceCheckoutRadioButtonExtraContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
    }

    private fun extraViews() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<CommerceCheckoutRadioButtonBaseExtraView>()

    fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        extraViews().forEach { it.initUI(uiParams) }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        extraViews().forEach { it.setRadioSelected(selected) }
    }
}
