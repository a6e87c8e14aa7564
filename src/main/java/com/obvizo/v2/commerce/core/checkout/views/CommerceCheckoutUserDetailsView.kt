/*
 * Checkout view that holds the shipping and billing address blocks, a "bill to a different
 * address" toggle and a mandatory form for each address. initUI reads colours and fonts for the
 * section from DesignSettings, passes the modify-click listener down to both address blocks and
 * starts watching the order for changes that need a server update. updateContent then sends an
 * order to all four child views. Set onModifyClickListener before calling initUI.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_checkout_userdetails_layout.view.*

@SuppressLint("ViewConstructor")
class CommerceCheckoutUserDetailsView : CommerceCheckoutBaseView {

    constructor(ctx: Context) : super(ctx) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
            super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
    }

    // Copied into the address views only during initUI, so a value assigned afterwards never
    // reaches them.
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null
    var fragmentManager: FragmentManager? = null

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        val backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val backgroundOpacity = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        // The list background colour combined with its configured opacity fills the whole view.
        setBackgroundColor(UiUtils.addOpacity(backgroundColor, backgroundOpacity))

        val toggleTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        view_toggle_different_invoice.initUI(
                Languages.getCommerceCheckoutBillDifferent(),
                toggleTextFont,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        )

        // Throws if sectionId is null; the last argument is true for shipping and false for
        // billing.
        view_shipping_address_container.initUI(sectionId!!, Languages.getCommerceOrderShippinggAdress(), true)
        view_shipping_address_container.onModifyClickListener = onModifyClickListener

        view_billing_address.initUI(sectionId, Languages.getCommerceOrderBillingAdress(), false)
        view_billing_address.onModifyClickListener = onModifyClickListener

          view_shipping_mandatory_form.initUI(sectionId)
          view_billing_mandatory_form.initUI(sectionId)

        // To update on server whenever it is needed
        mViewModel?.mOrderLiveData?.observe(context as LifecycleOwner, Observer {
            // The cast requires the hosting context to be a LifecycleOwner. Every call to initUI
            // adds another observer, and an update is sent each time an emitted order has
            // toUpdateOnServer set to true.
            if (it?.toUpdateOnServer == true) {
                mViewModel?.updateOrder()
            }
        })
    }

    // A null order passes null addresses and a null order to every child view.
    fun updateContent(order: GBOrder?) {
        view_shipping_address_container.updateContent(order?.shippingAddress)
        view_billing_address.updateContent(order?.billingAddress)
        view_shipping_mandatory_form.updateOrder(order)
        view_billing_mandatory_form.updateOrder(order)
    }
}
