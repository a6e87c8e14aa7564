/*
 * A row with a text label and a switch. initUI styles the label and tints the switch thumb and
 * track per checked state. setSwitchListener and setSwitchChecked pass straight through to the
 * switch.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.RelativeLayout
import androidx.core.graphics.drawable.DrawableCompat
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_checkout_toggle_line.view.*

class CommerceCheckoutToggleLineView : RelativeLayout {

     // Each constructor only inflates the toggle line layout into this view.
     constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_toggle_line,this, true)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_toggle_line,this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_toggle_line,this, true)

    }

    // CompoundButton also notifies this listener when the state changes programmatically, so a
    // later setSwitchChecked with a different value fires it.
    fun setSwitchListener(listener : CompoundButton.OnCheckedChangeListener) {
        view_toggle_switch.setOnCheckedChangeListener(listener)
    }

    // Setting the value the switch already has does not fire the listener; a different value does.
    fun setSwitchChecked(checked : Boolean) {
        view_toggle_switch.isChecked = checked
    }

    // The label and switch colors are set here; both tints use the same two-entry state list,
    // built below.
    fun initUI(labelText : String, textFont : GBSettingsFont, uncheckedColor : Int, checkedColor : Int)  {
        view_tv_label.setGBSettingsFont(textFont)
        view_tv_label.text = labelText
        // The negative attribute matches when the checked state is absent. Index 0 therefore pairs
        // with the unchecked colors and index 1 with the checked colors in both color arrays.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        // Thumb tint
        val thumbColors = intArrayOf(
            uncheckedColor,
            checkedColor
        )
        // Track tint
        val trackColors = intArrayOf(
            // This will set 50% transparency on the uncheckedColor
            UiUtils.addOpacity(uncheckedColor, 0.5f),
            // This will set 50% transparency on the checkedColor
            UiUtils.addOpacity(checkedColor, 0.5f)
        )
        // ColorStateList uses the first state set that matches. The unchecked entry only matches
        // when the switch is unchecked, so the two entries never overlap.
        val thumbColorStateList = ColorStateList(states, thumbColors)
        // The tint list is applied to the wrapped drawable, which is set back on the switch, so it
        // also takes effect on older platform versions.
        view_toggle_switch.thumbDrawable = DrawableCompat.wrap(view_toggle_switch.thumbDrawable).also { DrawableCompat.setTintList(it, thumbColorStateList) }
        // The track uses the same states as the thumb, with both colors passed through addOpacity
        // at 0.5.
        val trackColorStateList = ColorStateList(states, trackColors)
        // The track drawable is wrapped and tinted the same way as the thumb, then set back on the
        // switch.
        view_toggle_switch.trackDrawable = DrawableCompat.wrap(view_toggle_switch.trackDrawable).also { DrawableCompat.setTintList(it, trackColorStateList) }
    }


}
