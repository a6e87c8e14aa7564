/*
 * Shows the checkout's shipping-method choice as a radio group, or a bordered placeholder message
 * when the order offers no shipping methods. Each constructor inflates the layout and binds a
 * GBRadioGroupHandler to the button container, with this view as its listener. initUI applies the
 * section's design colours and fonts. updateContent rebuilds the buttons from a GBOrder only when
 * the order's shipping method IDs differ from the list last rendered, then picks a selection. A
 * user pick reaches onSelectionChange, which forwards the new ID to the view model unless it
 * already matches the order's shipping method.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.nexolife.nancyamancio.GBCommerceModule.R

/**
 * Commerce checkout shipping method view
 *
 */
class CommerceCheckoutShippingMethodView : CommerceCheckoutBaseView, GBRadioGroupHandler.RadioGroupListener {

    /**
     * Owns the radio buttons in view_rd_btn_container and tracks the current selection and the ID
     * list last rendered (listData), which updateContent compares against before rebuilding.
     */
    var radioGroupHandler: GBRadioGroupHandler

    /**
     * All three constructors repeat the same setup: inflate with attachToRoot true so the layout's
     * children land inside this view, then bind the handler to the container and register this
     * view so selection changes reach onSelectionChange.
     */
    constructor(context: Context?) : super(context) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)

        val radioContainer = findViewById<LinearLayout>(CommerceR.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(radioContainer)
        radioGroupHandler.setRadioGroupListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)

        val radioContainer = findViewById<LinearLayout>(CommerceR.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(radioContainer)
        radioGroupHandler.setRadioGroupListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)

        val radioContainer = findViewById<LinearLayout>(CommerceR.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(radioContainer)
        radioGroupHandler.setRadioGroupListener(this)
    }

    /**
     * The background colour is combined with a separately configured opacity through
     * UiUtils.addOpacity, so both settings must be read for the same section and design type.
     */
    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)

        setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                    sectionID,
                    DesignType.COMMERCE_BAG
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                    sectionID,
                    DesignType.COMMERCE_BAG
                )
            )
        )

        findViewById<GBTextView>(CommerceR.id.view_tv_emptymessage).setGBSettingsFont(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID, DesignType.COMMERCE_BAG)
        )

        //Draw the border of the empty container
        val emptyContainerBorder = ShapeDrawable()
        // STROKE draws only the outline. A ShapeDrawable created without a shape draws a rectangle
        // over its bounds, so the placeholder gets a plain rectangular border.
        emptyContainerBorder.paint.style = Paint.Style.STROKE
        // The border is 1dp converted to pixels, so it keeps the same physical width across screen
        // densities.
        emptyContainerBorder.paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        emptyContainerBorder.paint.color =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                mSectionID,
                DesignType.COMMERCE_BAG
            )
        findViewById<FrameLayout>(CommerceR.id.view_empty_container).background =
            emptyContainerBorder
    }

    /**
     * Update the content of the view with the data update
     */
    fun updateContent(order: GBOrder?) {
        val userManager = GBApiUserManager.instance()
        // Logged-in users get the regular title font; otherwise the block title font is used for
        // the same header.
        val titleFont = if (userManager.isLoggedIn) {
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionID, DesignType.COMMERCE_BAG)
        } else {
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionID, DesignType.COMMERCE_BAG)
        }
        findViewById<GBTextView>(CommerceR.id.view_tv_title).setGBSettingsFont(titleFont)

        findViewById<TextView>(CommerceR.id.view_tv_title).text =
            Languages.getCommerceCheckoutShippingSubtitle()

        // A null order only clears the buttons. The empty container keeps whatever visibility it
        // had from the previous call.
        if (order == null) {
            radioGroupHandler.reset()
            return
        }

        //Check if the order contains shipping methods
        if (!order.hasShippingMethods()) {
            // With no shipping methods, the buttons are cleared and the placeholder message
            // distinguishes two cases. Either the order has no shipping address yet, or an address
            // exists but nothing is available for it.
            radioGroupHandler.reset()
            findViewById<FrameLayout>(CommerceR.id.view_empty_container).visibility = View.VISIBLE
            //Set the placeholder according to the situation
            findViewById<TextView>(CommerceR.id.view_tv_emptymessage).text =
                if (order.shippingAddress == null) {
                    Languages.getCommerceCheckoutShippingPlaceholderUnfilled()
                } else {
                    Languages.getCommerceCheckoutShippingPlaceholderUnavailable()
                }
            return
        } else {
            findViewById<FrameLayout>(CommerceR.id.view_empty_container).visibility = View.GONE
        }

        // Rebuilding happens only when the incoming ID list differs from listData. Repeated
        // updates with the same methods therefore keep the existing buttons and their selection
        // instead of recreating them.
        if (!radioGroupHandler.isNewDataEquals(order.listShippingMethodIDS)) {
            radioGroupHandler.reset()

            // Title and description fonts each get a normal and a selected colour, so a radio
            // button can restyle its text when it becomes selected.
            val optionTitleFont: GBSettingsFont =
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, DesignType.COMMERCE_BAG)
            optionTitleFont.setColor(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(
                    mSectionID, DesignType.COMMERCE_BAG
                )
            )
            optionTitleFont.setSelectedColor(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(
                    mSectionID, DesignType.COMMERCE_BAG
                )
            )

            val descFont: GBSettingsFont =
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, DesignType.COMMERCE_BAG)
            descFont.setColor(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(
                    mSectionID, DesignType.COMMERCE_BAG
                )
            )
            descFont.setSelectedColor(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(
                    mSectionID, DesignType.COMMERCE_BAG
                )
            )

            // mSectionID is force-unwrapped here, so reaching this branch with a null section ID
            // throws. The last argument is a fixed colour literal rather than a design setting.
            val itemUIParams = CommerceCheckoutRadioButtonView.UIParams(
                mSectionID!!,
                optionTitleFont,
                descFont,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                    mSectionID,
                    DesignType.COMMERCE_BAG
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(
                    mSectionID,
                    DesignType.COMMERCE_BAG
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(
                    mSectionID,
                    DesignType.COMMERCE_BAG
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(
                    mSectionID,
                    DesignType.COMMERCE_BAG
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                    mSectionID,
                    DesignType.COMMERCE_BAG
                ),
                Color.parseColor("#E0E0E0")
            )

            // One button per available method. Its content ID is what the handler selects by, and
            // the tag carries the method's shippingType.
            order.availableShippingMethods.forEach {
                val shippingView = CommerceCheckoutRadioButtonView(context)
                shippingView.initUI(radioGroupHandler, itemUIParams)
                shippingView.tag = it.shippingType
                shippingView.setContent(it.id, it.titleWithPrice, it.descriptionWithDelivery, null)
                radioGroupHandler.addRadioButton(shippingView)
            }

            // Stored after the buttons are built so the next call's comparison at the rebuild
            // check sees this list.
            radioGroupHandler.listData = order.listShippingMethodIDS
        }
        // An order that already has a shipping method ID gets that method selected. Otherwise, the
        // first listed ID is selected only if nothing is selected yet. Example: with IDs
        // ["a","b"], an empty shippingMethodId and no current selection, "a" is selected; if "b"
        // was already selected, it stays selected.
        if (Utils.isStringNonNull(order.shippingMethodId)) {
            radioGroupHandler.selectRadioButtonById(order.shippingMethod.id)
        }
        else if (radioGroupHandler.currentSelection == null) {
            radioGroupHandler.selectRadioButtonById(order.listShippingMethodIDS[0])
        }
    }

    override fun onSelectionChange(rbi: GBRadioGroupHandler.RadioButtonInterface?) {
        // Nothing is sent for a null button or for an ID equal to the order's current shipping
        // method. Example: if the order already uses "a", selecting "a" again (as updateContent
        // may do) triggers no view-model call, while selecting "b" calls
        // changeShippingMethodSelection("b").
        if (rbi == null || rbi.radioButtonID == mViewModel?.orderShippingMethodId)
            return

        mViewModel?.changeShippingMethodSelection(rbi.radioButtonID)
    }
}
