/*
 * Keeps a radio group of shipping types in step with the order and the view model. updateContent
 * rebuilds the rows only when the list of type names changes. On every call it reselects the view
 * model's selected type. A pick comes back through onSelectionChange. That method stores the type
 * in the view model and, only when the order's current type differs, switches the order to a
 * method of the new type. updateContent and onSelectionChange read mSectionID and mViewModel,
 * which the base initUI sets.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView.UIParams
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod.ShippingType
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.AddressFormatter
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.nexolife.nancyamancio.GBCommerceModule.R

/**
 * The shipping types the order offers, one row each; the pick becomes the view model's selected
 * type, whose first method is then chosen. The pickup row shows the store under it.
 */
class CommerceFastCheckoutShippingTypeView(context: Context) : CommerceFastCheckoutBaseView(context), GBRadioGroupHandler.RadioGroupListener {

    private val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    /**
     * The handler manages the radio rows inside rows and reports each selection change to this
     * view's onSelectionChange.
     */
    private val radioGroupHandler = GBRadioGroupHandler(rows).apply { setRadioGroupListener(this@CommerceFastCheckoutShippingTypeView) }

    init {
        addView(rows)
    }

    fun updateContent(order: GBOrder) {
        // Example: methods of types DELIVERY, DELIVERY, PICKUP give the types [DELIVERY, PICKUP];
        // distinct keeps the order of first appearance.
        val types = order.availableShippingMethods.map { it.shippingType }.distinct()
        // The same names in the same order skip the rebuild, so an order refresh does not recreate
        // the rows or lose their state.
        if (!radioGroupHandler.isNewDataEquals(types.map { it.name })) {
            radioGroupHandler.reset()
            val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, DesignType.COMMERCE_BAG).apply {
                color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, DesignType.COMMERCE_BAG)
                selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, DesignType.COMMERCE_BAG)
            }
            val uiParams = UIParams(mSectionID, titleFont, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, DesignType.COMMERCE_BAG), Color.parseColor("#E0E0E0"), false)
            // The list background takes the configured colour with the configured opacity applied
            // by UiUtils.addOpacity.
            setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionID, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionID, DesignType.COMMERCE_BAG)))
            types.forEach { type ->
                CommerceFastCheckoutRadioButtonView(context).also { row ->
                    // The pickup panel goes in before initUI, which styles the row's extra views.
                    if (type == ShippingType.PICKUP) row.findViewById<LinearLayout>(R.id.view_extra_container).addView(CommerceFastCheckoutPickupExtraView(context).apply {
                        // The store address is left null when there is no view model, no base
                        // infos, or no commerce address.
                        findViewById<GBTextView>(R.id.view_pickup_description).text =
                            mViewModel?.mCommerceBaseInfosLiveData?.value?.commerce_address?.let { AddressFormatter.getFormattedAddress(it) }
                    })
                    row.initUI(radioGroupHandler, uiParams)
                    // The row id is type.name, which onSelectionChange parses back with valueOf;
                    // any type other than PICKUP or DELIVERY gets the transport label.
                    row.setContent(type.name, when (type) {
                        ShippingType.PICKUP -> Languages.getCommerceCheckoutShippingTypePickup()
                        ShippingType.DELIVERY -> Languages.getCommerceCheckoutShippingTypeDelivery()
                        else -> Languages.getCommerceCheckoutShippingTypeTransport()
                    }, null, null)
                    radioGroupHandler.addRadioButton(row)
                }
            }
            // Stores the names that isNewDataEquals compares against on the next update.
            radioGroupHandler.setListData(types.map { it.name })
        }
        // Runs on every update, not only after a rebuild, so a type changed elsewhere is
        // reflected; with no selected type, a null id is passed.
        radioGroupHandler.selectRadioButtonById(mViewModel?.mShippingTypeSelected?.value?.name)
    }

    override fun onSelectionChange(rbi: GBRadioGroupHandler.RadioButtonInterface?) {
        // Nothing happens while there is no order yet or no picked row.
        val order = mViewModel?.mOrderLiveData?.value ?: return
        // valueOf throws IllegalArgumentException for a name that is not a ShippingType; the row
        // ids set in updateContent are always type names.
        val type = ShippingType.valueOf(rbi?.radioButtonID ?: return)
        mViewModel?.mShippingTypeSelected?.value = type
        // Example: with DELIVERY current, picking PICKUP selects the first PICKUP method;
        // re-picking DELIVERY keeps the current method, and a type with no methods changes
        // nothing.
        if (order.shippingType != type) order.getShippingMethodsWithShippingType(type).firstOrNull()?.let { mViewModel?.changeShippingMethodSelection(it.id) }
    }
}
