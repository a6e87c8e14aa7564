/*
 * Builds the fast-checkout panel with shipping and billing address blocks, a toggle for a
 * different invoice address and two mandatory-form blocks, all inflated from one layout into this
 * view. initUI styles the panel and its children from the section's commerce-bag design settings
 * and hands the modify listener to both address views. updateContent then pushes the current order
 * into each child. initUI also watches the view model's order LiveData, so an order flagged for a
 * server update triggers updateOrder.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.DesignSettings
import com.nexolife.nancyamancio.GBCommerceModule.R as LayoutR

class CommerceFastCheckoutUserDetailsAddressView : CommerceCheckoutBaseView {

    /**
     * Copied into both address views only inside initUI, so it must be assigned before initUI;
     * setting it later does not reach the children.
     */
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null
    var fragmentManager: FragmentManager? = null

    /**
     * Each constructor inflates the same layout attached to this view, so the children looked up
     * by id below exist right after construction.
     */
    constructor(context: Context): super(context) {
        LayoutInflater.from(context).apply {
            inflate(LayoutR.layout.commerce_fast_checkout_userdetails_address_view, this@CommerceFastCheckoutUserDetailsAddressView, true)
        }
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        LayoutInflater.from(context).apply {
            inflate(LayoutR.layout.commerce_fast_checkout_userdetails_address_view, this@CommerceFastCheckoutUserDetailsAddressView, true)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).apply {
            inflate(LayoutR.layout.commerce_fast_checkout_userdetails_address_view, this@CommerceFastCheckoutUserDetailsAddressView, true)
        }
    }

    override fun initUI(section: String?) {
        super.initUI(section)
        // The background uses the section's list background colour with its opacity setting
        // applied on top.
        setBackgroundColor(
                UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(section, DesignSettings.DesignType.COMMERCE_BAG),
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(section, DesignSettings.DesignType.COMMERCE_BAG)))

        findViewById<CommerceCheckoutToggleLineView>(R.id.view_toggle_different_invoice).initUI(Languages.getCommerceCheckoutBillDifferent(),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(section, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(section, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(section, DesignSettings.DesignType.COMMERCE_BAG))

        // section is force-unwrapped here, so a null section throws at this point; the billing
        // call below compiles because section is smart-cast to non-null after this.
        findViewById<CommerceCheckoutUserAddressView>(R.id.view_shipping_address_container)
                .initUI(section!!, Languages.getCommerceOrderShippinggAdress(), true)
        findViewById<CommerceCheckoutUserAddressView>(R.id.view_shipping_address_container)
                .onModifyClickListener = onModifyClickListener

        findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address)
                .initUI(section, Languages.getCommerceOrderBillingAdress(), false)
        findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address)
                .onModifyClickListener = onModifyClickListener
        //region Mandatory Form
        findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form).initUI(section)
        findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form).initUI(section)

        // The context must be a LifecycleOwner or this cast throws. Each call to initUI adds
        // another observer. An emitted order with toUpdateOnServer true calls updateOrder, while
        // null or unflagged orders are ignored.
        mViewModel?.mOrderLiveData?.observe(context as LifecycleOwner, Observer<GBOrder> { mOrder ->
            if (mOrder != null && mOrder.toUpdateOnServer) {
                mViewModel?.updateOrder()
            }
        })
        //endregion
    }

    /**
     * Both address views get null when the current customer has no address or the order is null.
     * For example, with a stored address and an order, shipping shows order.shippingAddress and
     * billing shows order.billingAddress. The mandatory forms receive the order even when it is
     * null.
     */
    fun updateContent(mOrder: GBOrder?) {
        findViewById<CommerceCheckoutUserAddressView>(R.id.view_shipping_address_container).updateContent(
                if (GBAppUser.instance().customer.hasAddress() && mOrder != null) mOrder.shippingAddress
                else null)
        findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address).updateContent(
                if (GBAppUser.instance().customer.hasAddress() && mOrder != null) mOrder.billingAddress
                else null)
        findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form).updateOrder(mOrder)
        findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form).updateOrder(mOrder)
    }
}
