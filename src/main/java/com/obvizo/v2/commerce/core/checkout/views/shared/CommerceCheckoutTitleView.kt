/*
 * A checkout section heading whose title text gets equal top and bottom padding from the
 * commerce_checkout_vertical_margins dimension when it is built. initUI passes the section id to
 * the base view's initUI, then sets the background color and the title font. It can also override
 * the bottom spacing of both the view and the title.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_checkout_title_layout.view.*

class CommerceCheckoutTitleView : CommerceCheckoutBaseView {

    // All three constructors inflate the title layout and pad the title vertically only; its
    // horizontal padding is zero.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_title_layout, this, true)
        val verticalMargins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        view_tv_title.setPadding(0, verticalMargins, 0, verticalMargins)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_title_layout, this, true)
        val verticalMargins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        view_tv_title.setPadding(0, verticalMargins, 0, verticalMargins)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_title_layout, this, true)
        val verticalMargins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        view_tv_title.setPadding(0, verticalMargins, 0, verticalMargins)
    }

    // A titleBottomPadding of -1 leaves the constructor paddings unchanged; any other value,
    // including 0, is applied.
    fun initUI(sectionId : String, backgroundColor: Int, titleFont: GBSettingsFont, titleBottomPadding : Int) {

        initUI(sectionId)
        setBackgroundColor(backgroundColor)
        view_tv_title.setGBSettingsFont(titleFont)


        // -1 keeps the default paddings
        if (titleBottomPadding != -1) {
            // The view keeps its other sides and takes the new bottom padding, while the title's
            // padding is fully replaced. For example, a value of 8 gives the title (0, 0, 0, 8),
            // which drops its top margin to 0.
            setPadding(paddingLeft, paddingTop, paddingRight, titleBottomPadding)
            view_tv_title.setPadding(0, 0, 0, titleBottomPadding)
        }
    }
}
