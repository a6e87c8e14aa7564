/*
 * Renders a checkout row with a text label and a checkbox, styled from a UIParams bundle. Each
 * constructor inflates the same layout into this view, so initUI must be called after construction
 * to apply the section, font, text and checkbox tint.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.CompoundButtonCompat

import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_checkout_checkbox_layout.view.*

class CommerceCheckoutCheckboxView : CommerceCheckoutBaseView {

    // Styling inputs for initUI; textFont supplies both the typeface settings and the color
    // applied to the label.
    data class UIParams(
            val sectionId: String?,
            val textFont: GBSettingsFont,
            private val textColor: Int,
            val checkboxOn: Int,
            val checkboxOff: Int,
            val text: String
    )

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_checkout_checkbox_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_checkout_checkbox_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_checkout_checkbox_layout, this, true)
    }

    // Runs the base section setup first, then removes all padding so only the inflated layout
    // spaces the row, then styles the label and tints the checkbox.
    fun initUI(uiParams: UIParams) {
        super.initUI(uiParams.sectionId)
        setPadding(0, 0, 0, 0)
        uiParams.textFont.let {
            view_tv_text.setGBSettingsFont(it)
            view_tv_text.setTextColor(it.color)
        }
        view_tv_text.text = uiParams.text

        // Tint the checkbox with the "off" color when unchecked and the "on" color when checked
        val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
        // Colors match states by index, so unchecked gets checkboxOff and checked gets checkboxOn.
        val colors = intArrayOf(uiParams.checkboxOff, uiParams.checkboxOn)

        if (Utils.hasMarshmallow_API23()) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // checkboxes that share the same resource; the !! throws if the checkbox has no button
            // drawable.
            val drawable = DrawableCompat.wrap(view_checkbox.buttonDrawable!!).mutate()
            DrawableCompat.setTintList(drawable, ColorStateList(states, colors))
        } else {
            // Below API 23 the drawable is read through the compat helper, and the tinted wrapper
            // is set back on the checkbox so it is what gets drawn; nothing changes if there is no
            // drawable.
            CompoundButtonCompat.getButtonDrawable(view_checkbox)?.let {
                val wrapDrawable = DrawableCompat.wrap(it)
                DrawableCompat.setTintList(wrapDrawable.mutate(), ColorStateList(states, colors))
                view_checkbox.buttonDrawable = wrapDrawable
            }
        }
    }

}
