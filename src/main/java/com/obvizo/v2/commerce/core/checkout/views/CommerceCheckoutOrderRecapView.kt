/*
 * Shows the checkout order recap: subtotal, shipping, taxes, discount and total rows, a promo code
 * entry and a one-click pay button. initUI styles these children from the section's COMMERCE_BAG
 * design settings and wires the one-click observer and click listeners to mViewModel.
 * updateContent then fills the row values and visibilities from a GBOrder. Coupon application and
 * payment are passed on to mViewModel rather than handled here.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import kotlinx.android.synthetic.main.commerce_checkout_recap_layout.view.*

class CommerceCheckoutOrderRecapView : CommerceCheckoutBaseView {
    // Log tag used by onApplyPromoCodeClick.
    val TAG = "CommerceCheckoutOrderRecapView"

    // Each constructor inflates the recap layout into this view and attaches it, so the view_
    // references below resolve to its children.
    constructor(pContext: Context?) : super(pContext) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this, true)
    }

    constructor(pContext: Context?, attrs: AttributeSet?) : super(pContext, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this, true)
    }

    constructor(pContext: Context?, attrs: AttributeSet?, defStyle: Int) : super(pContext, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this, true)
    }

    // sectionId selects which section's design settings are read; it is passed unchanged to every
    // DesignSettings getter.
    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        val designType = DesignSettings.DesignType.COMMERCE_BAG

        // The background is the list background color with the list opacity applied; the same
        // combined color is passed to the promo code container below.
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, designType), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, designType)))

        // font styles the title, while subFont and salePriceFont are the pair given to each cost
        // row's initUI.
        var font = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, designType)
        var subFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType)
        var salePriceFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSalepricefont(sectionId, designType)

        view_separator.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, designType))

        view_btn_oneclick_pay.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOneclickbutton(sectionId, designType))
        view_btn_oneclick_pay.text = Languages.getCommerceCheckoutOneClickPay()

        // The button starts hidden and only the observer below can show it.
        view_btn_oneclick_pay.visibility = View.GONE

        // context is cast to LifecycleOwner, so this view must be created with such a context. A
        // null value hides the button. A true value shows it enabled only if
        // mIsOneClickAbleToDisplay is true. Once visible, later values keep it visible and only
        // toggle isEnabled, so false disables it rather than hiding it. False while hidden leaves
        // it hidden.
        mViewModel?.mIsOneClickEnabledLiveData?.observe(context as LifecycleOwner, Observer { isOneClickAuthorized ->
            if (isOneClickAuthorized != null) {
                if(view_btn_oneclick_pay.visibility == View.VISIBLE
                        || (isOneClickAuthorized && mViewModel?.mIsOneClickAbleToDisplay?.value!!)) {

                    view_btn_oneclick_pay.isEnabled = isOneClickAuthorized
                    view_btn_oneclick_pay.visibility = View.VISIBLE
                }
            } else {
                view_btn_oneclick_pay.visibility = View.GONE
            }
        })

        // The payment method selection is switched to the Stripe service name before the one-click
        // payment is executed.
        view_btn_oneclick_pay.setOnClickListener {
            mViewModel?.changePaymentMethodSelection(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
            mViewModel?.executePayment(GBPaymentServicesInfo.PaymentType.CB_ONECLICK)
        }

        view_tv_title.setGBSettingsFont(font)
        view_tv_title.text = Languages.getCommerceCheckoutOrder()

        // The shipping row gets no label here; updateContent sets it for each order, depending on
        // cost and shipping tax.
        view_recap_subtotal_container.initUI(subFont, salePriceFont)
        view_recap_subtotal_container.tvLeftTextView.text = Languages.getCommerceCheckoutOrderSubtotal()

        view_recap_shipping_container.initUI(subFont, salePriceFont)
        view_recap_taxes_incl_container.initUI(subFont, salePriceFont)
        // The taxes row label depends on the configured taxes mode.
        view_recap_taxes_incl_container.tvLeftTextView.text = CommerceUtils.getTaxesModeString()

        view_recap_total_container.initUI(subFont, salePriceFont)
        view_recap_total_container.tvLeftTextView.text = Languages.getCommerceCheckoutTotal()

        view_recap_discount_container.initUI(subFont, salePriceFont)
        view_recap_discount_container.tvLeftTextView.text = Languages.getCommerceCheckoutPromotionLabel()

        view_promotecode_container.initUI(CommerceCheckoutPromoteCodeContainer.UIParams(
                sectionId,
                UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, designType), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, designType)),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType).color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType).color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(sectionId, designType)))
        // Apply clicks in the promo container pass the entered code to onApplyPromoCodeClick.
        view_promotecode_container.onApplyClickListener = this::onApplyPromoCodeClick

        /* Move shipping container to the end of the costs list when shipping has no taxes */
        if (!CommerceUtils.hasShippingTaxes()) {
            // Removing the shipping row and adding it back appends it after the other children of
            // the costs list.
            val shippingContainer = view_recap_shipping_container
            view_list_costs_containers.removeView(shippingContainer)
            view_list_costs_containers.addView(shippingContainer)
        }
    }

    // Only logs and forwards the code to mViewModel.applyCoupon; any resulting order change has to
    // come back through updateContent.
    fun onApplyPromoCodeClick(promoCode: String) {
        GBLog.d(TAG, "on applying promo code ${promoCode}")
        mViewModel?.applyCoupon(promoCode)
    }

    /**
     * Update recap content (totals, shipping etc...) for the current cart
     */
    fun updateContent(currOrder: GBOrder?) {
        // A snapshot of the repository's current commerce infos; it may be null if nothing is
        // loaded, and in that case the promo container is shown.
        val commerceInfos = CommerceRepository.getInstance().getCommerceInfos().value

        // A null order hides the whole recap view.
        if (currOrder != null) {
            visibility = View.VISIBLE
            view_recap_subtotal_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(currOrder.subtotal)

            // A positive shipping cost is shown with a tax-included label when the shipping tax
            // amount is positive. A zero or negative cost shows the free text with the
            // tax-included label.
            if (currOrder.shippingCost > 0) {
                view_recap_shipping_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(currOrder.shippingCost)
                view_recap_shipping_container.tvLeftTextView.text = if (currOrder.pricingDetails.shipping.tax_amount > 0) Languages.getCommerceCheckoutOrderShippingTaxIncl() else Languages.getCommerceCheckoutOrderShipping()
            } else {
                view_recap_shipping_container.tvRightTextView.text = Languages.getCommerceCheckoutFree()
                view_recap_shipping_container.tvLeftTextView.text = Languages.getCommerceCheckoutOrderShippingTaxIncl()
            }

            // The taxes row is shown when taxAmount is non-null and at least 0.0, so a tax of 0.0
            // still shows a zero amount line.
            view_recap_taxes_incl_container.visibility = if (currOrder.pricingDetails?.taxAmount != null && currOrder.pricingDetails!!.taxAmount >= 0.0) View.VISIBLE else View.GONE
            if (currOrder.pricingDetails?.taxAmount != null && currOrder.pricingDetails!!.taxAmount >= 0.0) {
                view_recap_taxes_incl_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(currOrder.pricingDetails!!.taxAmount)
            }

            // The discount row shows only for a positive discount; a discount of 5.0 is rendered
            // as "-" followed by the formatted 5.0. Its text is set even while the row is hidden.
            view_recap_discount_container.visibility = if (currOrder.discount > 0.0) View.VISIBLE else View.GONE
            view_recap_discount_container.tvRightTextView.text = "-".plus(CommerceUtils.getFormattedPrice(currOrder.discount))

            view_recap_total_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(currOrder.total)

            // The promo container is hidden only when the infos are loaded and say discount codes
            // are unavailable.
            if (commerceInfos != null && !commerceInfos.discountsCodeAvailable) {
                view_promotecode_container.visibility = View.GONE
            } else {
                view_promotecode_container.visibility = View.VISIBLE
            }

            // Shipping row visibility depends only on whether the order has shipping methods, not
            // on the cost set above.
            if (currOrder.hasShippingMethods()) {
                view_recap_shipping_container.visibility = View.VISIBLE
            } else {
                view_recap_shipping_container.visibility = View.GONE
            }
        } else {
            visibility = View.GONE
        }
    }
}
