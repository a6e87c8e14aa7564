/*
 * Fast-checkout variant of the shared checkout radio row, built on the base setup. When there is
 * no radio button, it hides the radio image, pins the icon to the left and places the text to the
 * right of it. The icon gets a fixed 45x30 dp box and a multiply tint taken from the title font,
 * and setSelected switches that tint between the normal and selected colors. setSelected reads
 * uiParams with !!, so it throws until initUI has stored params.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonExtraContainer
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.nexolife.nancyamancio.GBCommerceModule.R

class CommerceFastCheckoutRadioButtonView : CommerceCheckoutRadioButtonView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {
        super.initUI(groupHandler, uiParams)

        // This one dimension fills the right and bottom insets in the radio case, and the left and
        // bottom insets in the no-radio case.
        val padding = resources.getDimensionPixelSize(R.dimen.customer_radiobox_common_padding)
        if (uiParams.hasRadioButton) {
            // With a radio button the extra container gets a 45 dp left inset, a zero top inset
            // and the common padding on the right and bottom.
            findViewById<CommerceCheckoutRadioButtonExtraContainer>(CommerceR.id.view_extra_container).setPadding(UiUtils.convertDpToPixel(45f, context), 0, padding, padding)
        } else {
            // Without a radio button the icon moves to the left and the text follows it
            findViewById<ImageView>(CommerceR.id.view_iv_radio_button).visibility = View.GONE
            (findViewById<AppCompatImageView>(CommerceR.id.view_iv_icon).layoutParams as RelativeLayout.LayoutParams)
                    .addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)

            (findViewById<AppCompatImageView>(CommerceR.id.view_iv_icon).layoutParams as RelativeLayout.LayoutParams)
                    .addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)

            (findViewById<LinearLayout>(CommerceR.id.view_text_container).layoutParams as RelativeLayout.LayoutParams)
                    .addRule(RelativeLayout.LEFT_OF, 0)
            (findViewById<LinearLayout>(CommerceR.id.view_text_container).layoutParams as RelativeLayout.LayoutParams)
                    .addRule(RelativeLayout.RIGHT_OF, findViewById<AppCompatImageView>(CommerceR.id.view_iv_icon).id)

            // Mirror of the radio case: the 45 dp inset moves to the right side and the common
            // padding takes the left.
            findViewById<CommerceCheckoutRadioButtonExtraContainer>(CommerceR.id.view_extra_container).setPadding(padding, 0, UiUtils.convertDpToPixel(45f, context), padding)
        }

        // MULTIPLY scales each icon pixel by the title color, so white areas take the color fully
        // and transparent areas stay transparent.
        findViewById<AppCompatImageView>(CommerceR.id.view_iv_icon).setColorFilter(uiParams.titleFont.color, PorterDuff.Mode.MULTIPLY)
        (findViewById<AppCompatImageView>(CommerceR.id.view_iv_icon).layoutParams as RelativeLayout.LayoutParams).apply {
            // Width 45 dp and height 30 dp override whatever size the inflated layout gave the
            // icon.
            width = UiUtils.convertDpToPixel(45f, context)
            height = UiUtils.convertDpToPixel(30f, context)
        }
    }

    override fun setSelected(isSelected: Boolean) {
        super.setSelected(isSelected)
        // The !! throws NullPointerException if this runs before any params are set.
        val uiParams = uiParams!!
        val titleFont = uiParams.titleFont
        // Reapplies the tint with the same mode as initUI: selectedColor when selected, color
        // otherwise.
        findViewById<AppCompatImageView>(CommerceR.id.view_iv_icon).setColorFilter(if (isSelected) titleFont.selectedColor else titleFont.color, PorterDuff.Mode.MULTIPLY)
    }
}
