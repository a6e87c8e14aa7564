/*
 * Checkout section that shows the shipping methods of the shipping type selected in the view model
 * as a radio group, and reports the chosen method back. The constructor inflates the layout and
 * links a GBRadioGroupHandler to the button container, with this view as its listener. initUI
 * reads design settings for the background, the fonts and colors kept in uiParams, and the outline
 * of the empty placeholder. updateContent rebuilds the rows only when the method ids change, then
 * restores or picks a selection. onSelectionChange forwards a changed id to mViewModel.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView.UIParams
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.nexolife.nancyamancio.GBCommerceModule.R

class CommerceFastCheckoutShippingMethodView : CommerceFastCheckoutBaseView, GBRadioGroupHandler.RadioGroupListener {

    /**
     * Null until initUI runs; every row built in updateShippingMethods is set up from this one
     * object.
     */
    var uiParams: UIParams? = null
    /**
     * Assigned in the constructor; it holds the rows, the id list used to detect changes, and the
     * current selection.
     */
    var radioGroupHandler: GBRadioGroupHandler

    constructor(context: Context) : this (context, null)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(context, attrs, defStyle) {
        // attachToRoot is true, so the inflated children belong to this view and the findViewById
        // on the next line can find the container.
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        val groupContainer = findViewById<LinearLayout>(CommerceR.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(groupContainer).apply {
            setRadioGroupListener(this@CommerceFastCheckoutShippingMethodView)
        }
    }

    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)

        // The background color comes from the list background color combined with the separate
        // opacity setting.
        setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionID, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionID, DesignType.COMMERCE_BAG)))


        // The row title font is the subtitle font setting, with its color and selectedColor
        // replaced by the option title colors.
        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, DesignType.COMMERCE_BAG).apply {
            this.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, DesignType.COMMERCE_BAG)
            this.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, DesignType.COMMERCE_BAG)
        }
        val descriptionFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, DesignType.COMMERCE_BAG).apply {
            this.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, DesignType.COMMERCE_BAG)
            this.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(mSectionID, DesignType.COMMERCE_BAG)
        }
        // mSectionID!! throws if no section id is set at this point; the last argument is a fixed
        // gray and is not read from settings.
        uiParams = UIParams(
                mSectionID!!,
                titleFont,
                descriptionFont,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, DesignType.COMMERCE_BAG),
                Color.parseColor("#E0E0E0")
        )

        findViewById<GBTextView>(CommerceR.id.view_tv_emptymessage).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID, DesignType.COMMERCE_BAG))

        // STROKE style draws only a 1 dp outline in the option border color, with no fill.
        val shape = ShapeDrawable().apply {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
            paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignType.COMMERCE_BAG)
        }
        findViewById<FrameLayout>(CommerceR.id.view_empty_container).background = shape
    }

    fun updateContent(order: GBOrder?) {
        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(
                mSectionID,
                DesignType.COMMERCE_BAG)
        findViewById<GBTextView>(CommerceR.id.view_tv_title).setGBSettingsFont(titleFont)

        findViewById<GBTextView>(CommerceR.id.view_tv_title).text = Languages.getCommerceCheckoutShippingSubtitle()

        if (order != null) {
            // Only the methods of the currently selected shipping type are fetched; that type
            // value may be null.
            val shipping = order.getShippingMethodsWithShippingType(mViewModel?.mShippingTypeSelected?.value)
            // A null or empty result clears every row and shows the placeholder instead.
            if (shipping.isNullOrEmpty()) {
                radioGroupHandler.reset()
                // With no shipping address, the placeholder asks for one unless the type is
                // PICKUP; otherwise it says no method is available.
                showEmptyMessageContainer(true, order.shippingAddress == null && mViewModel?.mShippingTypeSelected?.value != GBShippingMethod.ShippingType.PICKUP)
            } else {
                findViewById<FrameLayout>(CommerceR.id.view_empty_container).visibility = View.GONE
                val newIds = shipping.map { it.id }
                // Rows are rebuilt only when the id list differs from the one last passed to
                // setListData. For example, [a,b] followed by [a,b] keeps the existing rows, while
                // [a,b] followed by [a,c] rebuilds them.
                if (!radioGroupHandler.isNewDataEquals(newIds)) {
                    radioGroupHandler.reset()
                    updateShippingMethods(order)
                }
                // A stored method id on the order wins. Otherwise, if nothing is selected and the
                // order lists method ids, the first filtered method is selected: with filtered
                // [x,y], x becomes selected.
                if (Utils.isStringNonNull(order.shippingMethodId)) {
                    radioGroupHandler.selectRadioButtonById(order.shippingMethod.id)
                }else{
                    if (radioGroupHandler.currentSelection == null && order.listShippingMethodIDS.isNotEmpty()) {
                        radioGroupHandler.selectRadioButtonById(shipping[0].id)
                    }
                }
            }
        } else {
            // A null order leaves no rows at all.
            radioGroupHandler.reset()
        }
    }

    fun updateShippingMethods(order: GBOrder) {
        radioGroupHandler.reset()
        // Rows use the plain CommerceCheckoutRadioButtonView, and only methods whose type equals
        // the selected type get one.
        order.availableShippingMethods.forEach { shipping ->
            if (mViewModel?.mShippingTypeSelected?.value == shipping.shippingType) {
                CommerceCheckoutRadioButtonView(context).also { view ->
                    uiParams?.let { view.initUI(radioGroupHandler, it) }
                    // The tag holds the shipping type; the fourth setContent argument is passed as
                    // null.
                    view.tag = shipping.shippingType
                    view.setContent(shipping.id, shipping.titleWithPrice, shipping.descriptionWithDelivery, null)
                    radioGroupHandler.addRadioButton(view)
                }
            }
        }
        // The same type filter produces the id list, so a later isNewDataEquals compares against
        // exactly the rows built here.
        radioGroupHandler.setListData(order.availableShippingMethods.filter { it.shippingType == mViewModel?.mShippingTypeSelected?.value }.map { it.id })
        // The placeholder appears only when no row was added.
        showEmptyMessageContainer(
                radioGroupHandler.listRadioButtons.isEmpty(),
                order.shippingAddress == null && mViewModel?.mShippingTypeSelected?.value != GBShippingMethod.ShippingType.PICKUP)
    }

    private fun showEmptyMessageContainer(show: Boolean, addressMandatory: Boolean) {
        if (show) {
            findViewById<FrameLayout>(CommerceR.id.view_empty_container).visibility = View.VISIBLE
            // The "unfilled" text is used when an address is mandatory; otherwise the
            // "unavailable" text is used.
            findViewById<GBTextView>(CommerceR.id.view_tv_emptymessage).text = if (addressMandatory)
                Languages.getCommerceCheckoutShippingPlaceholderUnfilled()
            else
                Languages.getCommerceCheckoutShippingPlaceholderUnavailable()
        } else {
            findViewById<FrameLayout>(CommerceR.id.view_empty_container).visibility = View.GONE
        }
    }

    override fun onSelectionChange(rbi: GBRadioGroupHandler.RadioButtonInterface?) {
        rbi?.let {
            // A null selection is ignored. An id equal to the view model's current method id sends
            // no change.
            if (it.radioButtonID != mViewModel?.orderShippingMethodId) {
                mViewModel?.changeShippingMethodSelection(it.radioButtonID)
            }
        }
    }

}
