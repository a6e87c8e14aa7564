/*
 * A quick-buy popup that styles itself from one product-details section's design settings. The
 * constructor only inflates the layout, so initUI must run before the popup looks right. initUI
 * reads colours, fonts and the add-to-cart button style for the given section and fixes several
 * font sizes. It then sets up the quantity dropdown and hands the section and view model to the
 * add-to-cart button's own initUI. Finally it hides the quantity dropdown when the section turns
 * quantity off.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.GBUIPadding
import com.obvizo.gbuikit.styles.GBUISpinnerStyle
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.quick_buy_popup_view.view.*

class QuickBuyPopupView : RelativeLayout {

    /**
     * Layout inflated by this view.
     */
    private val LAYOUT_ID = R.layout.quick_buy_popup_view

    /********************************************************************************
     * Constructors
     */

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Inflating with attachToRoot true makes the layout's children children of this view,
        // which the synthetic view accessors used in initUI rely on.
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)
    }

    fun initUI(sectionId: String, viewModel: ProductDetailsViewModel) {

        val pageType = DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS

        //BAckground
        view_quick_buy_container.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionId, pageType))

        val titleGbSettingsFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, pageType)
        // The title size is forced to 24 whatever the settings say; the same font object later
        // supplies the colour for the popup title and the close icon.
        titleGbSettingsFont.size = 24
        view_product_name.setGBSettingsFont(titleGbSettingsFont)

        val priceGbSettingsFont = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId, pageType)
        val strikePriceGbSettingsFont = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId, pageType)
        // Sale and strike prices are both forced to size 18, so the two prices share one size.
        priceGbSettingsFont.size = 18
        strikePriceGbSettingsFont.size = 18

        view_price.setGBSettingsFont(priceGbSettingsFont)
        view_strike_price.setGBSettingsFont(strikePriceGbSettingsFont)

        val addToCartButtonSettings: GBSettingsButton = DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(sectionId, pageType)

        view_quantity_dropdown.setPrimaryColor(GBUIColor(DesignSettings.getGbsettingsSectionsDesignQuantitycolor(sectionId, pageType)))
        view_quantity_dropdown.setSecondaryColor(GBUIColor(DesignSettings.getGbsettingsSectionsDesignQuantityBackgroundColor(sectionId, pageType)))

        // The dropdown border copies the add-to-cart button's style; NONE leaves whatever border
        // the dropdown already has.
        when (addToCartButtonSettings.style) {
            SettingsConstants.ButtonStyleV2.SQUARE -> view_quantity_dropdown.setBorderType(GBUISpinnerStyle.BorderType.SQUARE)
            SettingsConstants.ButtonStyleV2.ROUNDED -> view_quantity_dropdown.setBorderType(GBUISpinnerStyle.BorderType.ROUNDED)
            SettingsConstants.ButtonStyleV2.SQUARE_ROUNDED -> view_quantity_dropdown.setBorderType(GBUISpinnerStyle.BorderType.SQUAREROUNDED)
            SettingsConstants.ButtonStyleV2.NONE -> {
            }
        }
        view_quantity_dropdown.setDropdownWidth(resources.getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_width))
        // These safe calls do nothing if spinnerSyle is null; otherwise the value is centred with
        // no padding and at most 2 ems wide.
        view_quantity_dropdown.spinnerSyle?.contentPadding = GBUIPadding(0, 0, 0, 0)
        view_quantity_dropdown.spinnerSyle?.centerContent = true
        view_quantity_dropdown.spinnerSyle?.valueMaxEms = 2

        view_add_to_card_button.initUI(sectionId, viewModel)

        view_popup_title.setTextColor(titleGbSettingsFont.color)
        // MULTIPLY tints the close icon's drawable with the title colour so both match.
        view_close_button.drawable.colorFilter = PorterDuffColorFilter(titleGbSettingsFont.color, PorterDuff.Mode.MULTIPLY)

        view_separator.setBackgroundColor(Settings.getGbsettingsSeparatorcolor())

        // This only hides the dropdown; when quantity is enabled it keeps the visibility it
        // already has.
        if (!DesignSettings.getGbsettingsSectionsDesignQuantityEnabled(sectionId, pageType)) {
            view_quantity_dropdown.visibility = View.GONE
        }
    }
}
