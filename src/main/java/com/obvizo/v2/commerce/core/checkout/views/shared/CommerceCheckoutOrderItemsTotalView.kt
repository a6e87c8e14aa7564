/*
 * Shows the checkout order totals: subtotal, shipping, taxes, promotion and total lines, plus the
 * terms notice or checkbox and the proceed button. initUI styles the rows, sets their fixed labels
 * and wires the button and checkbox to mViewModel. It also registers LiveData observers that
 * recompute the button state whenever loading, payment method or form-editing state changes.
 * updateContent then fills in the amounts from a GBOrder and shows or hides rows. The observers
 * are only registered if mViewModel is already set when initUI runs.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R.id
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_checkout_order_total_layout.view.*

/**
 * This class displays the checkout order totals
 */
class CommerceCheckoutOrderItemsTotalView : CommerceCheckoutBaseView {

    // Each constructor inflates the layout with this view as root, so the synthetic view
    // properties used below resolve to its children.
    constructor(context: Context): super(context) { LayoutInflater.from(context).inflate(R.layout.commerce_checkout_order_total_layout, this, true) }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) { LayoutInflater.from(context).inflate(R.layout.commerce_checkout_order_total_layout, this, true) }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) { LayoutInflater.from(context).inflate(R.layout.commerce_checkout_order_total_layout, this, true) }

    /**
     * Class for storing main UI customization data
     */
    abstract class UIParams: BaseUIParameters() {
        /**
         * Passed to the base initUI and used as the key for the checkbox toggle color lookup.
         */
        lateinit var sectionId: String
        /**
         * Must be set before initUI, which dereferences it with !!.
         */
        var separatorColor: Int? = null
        lateinit var textFont: GBSettingsFont
        lateinit var subtitleFont: GBSettingsFont
        var checkoutButtonSettings: GBSettingsButton = GBSettingsButton()
    }

    /**
     * Method that inits UI elements
     */
    fun initUI(uiParams: UIParams) {
        // Hands the section id to the base view before any child is styled.
        super.initUI(uiParams.sectionId)

        // Removes vertical padding but keeps the horizontal padding as it is.
        setPadding(paddingLeft, 0, paddingRight, 0)

        // initialisation UI
        view_order_subtotal_container.initUI(leftTextFont = uiParams.subtitleFont, rightTextFont = uiParams.subtitleFont)
        // The shipping label is not set here because updateContent picks it from the shipping
        // cost.
        view_order_subtotal_container.tvLeftTextView.text = Languages.getCommerceCheckoutOrderSubtotal()

        view_order_shipping_container.initUI(leftTextFont = uiParams.subtitleFont, rightTextFont = uiParams.subtitleFont)

        view_order_taxes_incl_container.initUI(leftTextFont = uiParams.subtitleFont, rightTextFont = uiParams.subtitleFont)
        // Only the label is set now; the tax amount comes later from updateContent.
        view_order_taxes_incl_container.tvLeftTextView.text = CommerceUtils.getTaxesModeString()

        view_order_promotion_container.initUI(leftTextFont = uiParams.subtitleFont, rightTextFont = uiParams.subtitleFont)
        view_order_promotion_container.tvLeftTextView.text = Languages.getCommerceCheckoutPromotionLabel()

        view_order_total_container.initUI(leftTextFont = uiParams.subtitleFont, rightTextFont = uiParams.subtitleFont)
        view_order_total_container.tvLeftTextView.text = Languages.getCommerceCheckoutTotal()

        view_order_terms.gbSettingsFont = uiParams.textFont
        view_order_terms.setLinkTextColor(uiParams.textFont.color)
        view_order_terms.movementMethod = LinkMovementMethod.getInstance()
        // LinkMovementMethod makes the spans from getSpannableTerms clickable. This text is shown
        // to logged-in users.
        view_order_terms.setText(LoginV2Utils.getSpannableTerms(Languages.getCommerceCheckoutTermsLogged()), TextView.BufferType.SPANNABLE)

        // The same COMMERCE_BAG toggle-selected color fills both color slots, and the text color
        // comes from textFont.
        val checkboxParams = CommerceCheckoutCheckboxView.UIParams(
                uiParams.sectionId,
                uiParams.textFont,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                uiParams.textFont.color,
                "")
        view_accept_order_terms.initUI(checkboxParams)
        view_accept_order_terms.findViewById<GBTextView>(R.id.view_tv_text).setText(LoginV2Utils.getSpannableTerms(Languages.getCommerceCheckoutTerms()), TextView.BufferType.SPANNABLE)
        view_accept_order_terms.findViewById<GBTextView>(R.id.view_tv_text).setLinkTextColor(uiParams.textFont.color)
        // Each check change pushes the new value to the view model's terms-of-service state.
        view_accept_order_terms.findViewById<CheckBox>(R.id.view_checkbox).setOnCheckedChangeListener { buttonView, isChecked -> mViewModel?.updateTermsOfService(isChecked) }


        // Styles the button at level 1 with the configured button settings.
        view_order_proceed_button.styleButtonWithLevel(1, uiParams.checkoutButtonSettings)
        view_order_proceed_button.setText(Languages.getCommerceCheckoutProceed())
        view_order_proceed_button.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                mViewModel?.startPaymentFlow()
            }

        })

        //Livedata observer for the loading state
        mViewModel?.mIsLoading?.observe(context as LifecycleOwner, Observer<Boolean> { isLoading -> refreshProceedButtonState() })
        // All three observers cast context to LifecycleOwner, so the hosting context must
        // implement it or the cast throws. An OFFLINE payment method switches the label to the
        // validate-order wording, and any other method restores the proceed wording.
        mViewModel?.mPaymentMethodLiveData?.observe(context as LifecycleOwner, Observer { paymentMethod: CommerceCheckoutPaymentMethod ->
            if(paymentMethod.selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.OFFLINE){
                view_order_proceed_button.setText(Languages.getCommerceCheckoutValidateOrder())
            } else {
                view_order_proceed_button.setText(Languages.getCommerceCheckoutProceed())
            }
            refreshProceedButtonState()
        })
        //Livedata observer for the proceed button disable state (form editing)
        mViewModel?.mIsFormEditing?.observe(context as LifecycleOwner, Observer<Boolean> { isFormEditing -> refreshProceedButtonState() })

        // Throws NullPointerException if separatorColor was left null.
        view_separator.setBackgroundColor(uiParams.separatorColor!!)

        // Without shipping taxes, the shipping row is detached and re-added directly after the
        // taxes row. It then appears below the taxes line instead of in its layout position.
        if(!CommerceUtils.hasShippingTaxes()) {
            // Keep a reference: once removed, the view can no longer be looked up
            val shippingContainer = view_order_shipping_container
            view_container.removeView(view_order_shipping_container)
            view_container.addView(shippingContainer, view_container.indexOfChild(view_order_taxes_incl_container) + 1)
        }
    }

    /**
     * Private method used to refresh the proceed button state
     */
    private fun refreshProceedButtonState() {
        // Throws if mViewModel is null, including when updateContent runs before a view model is
        // attached.
        val readyToCheckout = mViewModel?.isReadyToPay()!!

        changeProceedButtonState(readyToCheckout)
    }

    /**
     * Method which updates the displayed content depending of the order
     * @param [order] the order to display
     */
    fun updateContent(order: GBOrder, sectionId: String) {

        // Amounts are formatted by CommerceUtils. For example, subtotal, total and discount all
        // use the same price format.
        view_order_subtotal_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.subtotal)
        // A shipping cost of zero or less shows the free label with the tax-included wording. The
        // shipping tax amount is not checked in that case, and counts as 0 without pricing
        // details.
        if (order.shippingCost > 0.0) {
            view_order_shipping_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.shippingCost)
            // For example, a shipping cost of 5.0 with a shipping tax_amount of 0.8 shows the
            // tax-included label, while a tax_amount of 0 shows the plain shipping label.
            view_order_shipping_container.tvLeftTextView.text = if ((order.pricingDetails?.shipping?.tax_amount ?: 0.0) > 0) Languages.getCommerceCheckoutOrderShippingTaxIncl() else Languages.getCommerceCheckoutOrderShipping()
        } else {
            view_order_shipping_container.tvRightTextView.text = Languages.getCommerceCheckoutFree()
            view_order_shipping_container.tvLeftTextView.text = Languages.getCommerceCheckoutOrderShippingTaxIncl()
        }
        // Visibility depends only on whether the order has shipping methods, not on the cost
        // shown.
        view_order_shipping_container.visibility = if(order.hasShippingMethods()) View.VISIBLE else View.GONE
        // A tax amount of exactly zero still shows the row. A negative amount or missing pricing
        // details hides it and leaves its previous text untouched.
        view_order_taxes_incl_container.visibility = if (order.pricingDetails != null && order.pricingDetails!!.taxAmount >= 0.0f) View.VISIBLE else View.GONE
        if (order.pricingDetails != null && order.pricingDetails!!.taxAmount >= 0.0f) {
            view_order_taxes_incl_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.pricingDetails!!.taxAmount)
        }
        view_order_promotion_container.visibility = if (order.discount > 0.0) View.VISIBLE else View.GONE
        // The text is set even when the row is hidden. For example, a discount of 2.5 becomes "-"
        // followed by the formatted 2.5.
        view_order_promotion_container.tvRightTextView.text = "-" + CommerceUtils.getFormattedPrice(order.discount)
        view_order_total_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.total)

        // Recomputes the button state so it matches the newly shown order.
        refreshProceedButtonState()

        // Logged-in users see only the terms text, and other users see the acceptance checkbox
        // instead.
        val isUserLogged = GBApiUserManager.instance().isLoggedIn()
        view_order_terms.visibility = if (isUserLogged) View.VISIBLE else View.GONE
        view_accept_order_terms.visibility = if (isUserLogged) View.GONE else View.VISIBLE

    }

    // Signals readiness through alpha alone, 1.0 when ready and 0.5 otherwise. The click listener
    // is left unchanged.
    private fun changeProceedButtonState(enabled: Boolean) {
        if (enabled) {
            view_order_proceed_button.alpha = 1.0f
        } else {
            view_order_proceed_button.alpha = 0.5f
        }
    }
}
