/*
 * Shows one order line at checkout, with an image, title, quantity, subtitle, sale and strike
 * prices, and a separator. UIParameters reads a section's fonts, separator color and thumb format
 * from the checkout design settings, using the bag design type. initUI applies those styles once,
 * and setPrice then fills the price labels for the item. The constructors only inflate the layout.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.SettingsConstants
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.order_item_detail_cell.view.*

class CommerceCheckoutOrderItemView : CommerceCheckoutBaseView {

    // generateParameters must run before initUI, because reading a lateinit font before it is
    // assigned throws.
    class UIParameters : CommonListCellBaseUIParameters() {
        /**
         * Only generateParameters can set this, and it stays 0 until then.
         */
        var mSeparatorColor: Int = 0
            private set
        lateinit var mItemTitleFont: GBSettingsFont
        lateinit var mSalePriceFont: GBSettingsFont
        lateinit var mItemSubtitleFont: GBSettingsFont
        lateinit var mStrikePriceFont: GBSettingsFont

        /**
         * Calls the base generator first, then fills the checkout fields and overwrites
         * mThumbFormat with the bag thumb format; returns this same instance so the call can be
         * chained.
         */
        override fun generateParameters(sectionId: String): UIParameters {
            super.generateParameters(sectionId)
            mSeparatorColor = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mItemTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderItemtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSalepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mItemSubtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderItemsubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderStrikepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            return this
        }
    }

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.order_item_detail_cell, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.order_item_detail_cell, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(this.context).inflate(R.layout.order_item_detail_cell, this, true)
    }

    fun initUI(uiParams: UIParameters) {
        super.initUI(uiParams.mSectionId)
        // Keeps the horizontal padding but drops the vertical padding, so rows stack without extra
        // gaps.
        setPadding(paddingLeft, 0, paddingRight, 0)

        view_order_details_item_title.setGBSettingsFont(uiParams.mItemTitleFont)
        // The quantity label reuses the sale price font rather than a font of its own.
        view_order_details_item_quantity.setGBSettingsFont(uiParams.mSalePriceFont)
        view_order_details_item_infos.setGBSettingsFont(uiParams.mItemSubtitleFont)
        view_order_details_item_strike_price.setGBSettingsFont(uiParams.mStrikePriceFont)
        view_order_details_item_sale_price.setGBSettingsFont(uiParams.mSalePriceFont)
        view_separator.setBackgroundColor(uiParams.mSeparatorColor)

        // Percentage mode is switched on before the ratio is chosen: 1.0 for SQUARE, 1.45 for
        // PORTRAIT, and 0.7 for any other format.
        view_order_details_item_image.setPercentageEnabled(true)
        when (uiParams.mThumbFormat) {
            SettingsConstants.ThumbFormat.SQUARE -> view_order_details_item_image.verticalPercentageRatio = 1.0f
            SettingsConstants.ThumbFormat.PORTRAIT -> view_order_details_item_image.verticalPercentageRatio = 1.45f
            else -> view_order_details_item_image.verticalPercentageRatio = 0.7f
        }
    }

    // basketItem only decides whether prices are shown, and its contents are never read. A null
    // item hides the sale price with INVISIBLE, so the row keeps its space, and leaves the strike
    // label as it was.
    fun setPrice(realPrice: Double, realStrikePrice: Double, basketItem: GBCommerceBaseInfos?) {
        basketItem?.let {
            view_order_details_item_sale_price.visibility = View.VISIBLE
            view_order_details_item_sale_price.text = CommerceUtils.getFormattedPrice(realPrice)
            // A strike price of zero or less means there is no prior price. For example, a sale
            // price of 12.0 with a strike price of 15.0 shows both, with 15.0 struck through,
            // while a strike price of 0.0 hides the strike label with GONE.
            if (realStrikePrice > 0) {
                view_order_details_item_strike_price.visibility = View.VISIBLE
                view_order_details_item_strike_price.text = CommerceUtils.getFormattedPrice(realStrikePrice)
                // OR-ing in the flag keeps the label's existing paint flags and adds
                // strike-through.
                view_order_details_item_strike_price.paintFlags = view_order_details_item_strike_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                view_order_details_item_strike_price.visibility = View.GONE
            }
        } ?: run {
            view_order_details_item_sale_price.visibility = View.INVISIBLE
        }
    }

}
