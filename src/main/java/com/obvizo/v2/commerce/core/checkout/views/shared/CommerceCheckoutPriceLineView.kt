/*
 * Shows one checkout recap row with a label on the left and a value on the right, inflated from
 * the recap line layout. Every constructor inflates the layout and binds both text views, so they
 * can be used right after construction. initUI only applies fonts, and callers such as the order
 * totals view set the texts.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.obvizo.v2.commerce.R.id
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.nexolife.nancyamancio.GBCommerceModule.R

class CommerceCheckoutPriceLineView: RelativeLayout {

    /**
     * Assigned in every constructor, so reading it after construction never hits an uninitialized
     * lateinit.
     */
    lateinit var tvLeftTextView :GBTextView
    lateinit var tvRightTextView :  GBTextView

    constructor(context: Context): super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_recap_line, this, true)

        this.tvLeftTextView = findViewById(R.id.view_tv_left_text)
        this.tvRightTextView = findViewById(R.id.view_tv_right_text)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_recap_line, this, true)

        this.tvLeftTextView = findViewById(R.id.view_tv_left_text)
        this.tvRightTextView = findViewById(R.id.view_tv_right_text)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle){
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_recap_line, this, true)

        tvLeftTextView = findViewById(R.id.view_tv_left_text)
        tvRightTextView = findViewById(R.id.view_tv_right_text)
    }

    /**
     * Applies the fonts only. Text content is written directly to the two text views by callers.
     */
    fun initUI(leftTextFont: GBSettingsFont, rightTextFont: GBSettingsFont) {
        tvLeftTextView.gbSettingsFont = leftTextFont
        tvRightTextView.gbSettingsFont = rightTextFont
    }
}
