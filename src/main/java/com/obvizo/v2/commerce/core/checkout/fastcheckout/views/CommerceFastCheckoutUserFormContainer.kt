/*
 * Builds the fast-checkout address section: a padded, tinted container with a shipping form, a
 * billing form and a switch for a separate billing address. initUI links both forms to the view
 * model's LiveData and sends flagged form edits to the server. It must run after the inherited
 * mViewModel is set. Switch changes go to onCheckedChanged, which stores the flag and refreshes
 * the addresses.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.v2.core.common.utils.ui.UiUtils.addOpacity
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_fast_checkout_userform_container.view.*

class CommerceFastCheckoutUserFormContainer : CommerceFastCheckoutBaseView, CompoundButton.OnCheckedChangeListener {

    // Each constructor inflates the same layout into this view, so the child views used by initUI
    // exist however the view is built.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        // This one dimension pads the left, right and bottom edges, while the top padding stays 0.
        val sidesMargins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)

        /**
         * The View
         */
        setPadding(sidesMargins, 0, sidesMargins, sidesMargins)
        // The colour and opacity both come from the checkout design settings for this section, and
        // addOpacity merges them into one colour.
        setBackgroundColor(addOpacity(
                getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG),
                getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignType.COMMERCE_BAG)))


        /*************************************************************************************
         * Userform Subview
         */

        view_userform_shipping.initUI(sectionId, mViewModel?.mShippingUserForm!!, mViewModel?.mOrderLiveData!!)
        // The !! operators make initUI throw if the view model, either form LiveData or the order
        // LiveData is still null.
        view_userform_billing.initUI(sectionId, mViewModel?.mBillingUserForm!!, mViewModel?.mOrderLiveData!!)

        // Observe form's edit on the different fragments to directly update them on server
        mViewModel?.mBillingUserForm?.observe(context as LifecycleOwner, Observer { user: GBCustomerAddress? ->
            user?.let {
                // Only values flagged toUpdateOnServer reach updateBillingAddress. The observer is
                // bound to the context, which must be a LifecycleOwner or the cast fails.
                if (it.toUpdateOnServer) {
                    mViewModel?.updateBillingAddress(it)
                }
            }
        })
        mViewModel?.mShippingUserForm?.observe(context as LifecycleOwner, Observer { user: GBCustomerAddress? ->
            user?.let {
                // The shipping form follows the same rule: flagged values go to
                // updateShippingAddress, and unflagged ones are ignored.
                if (it.toUpdateOnServer) {
                    mViewModel?.updateShippingAddress(it)
                }
            }
        })

        /**
         * Toggle for "Bill address is different" Subview
         */
        view_userform_shipping_toggle.initUI(Languages.getCommerceCheckoutBillDifferent(), getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignType.COMMERCE_BAG), getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, DesignType.COMMERCE_BAG), getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, DesignType.COMMERCE_BAG))
        view_userform_shipping_toggle.setSwitchListener(this)
    }


    fun setObserverOnIsDifferentShipping(observer: Observer<Boolean>) {
        mViewModel?.mShippingFormDiffersFromBilling?.observe(context as LifecycleOwner, observer)
    }

    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        // This branch runs only when the switch disagrees with the stored flag. For example, a
        // flag of false with the switch turned on gives true != false, so it runs. A flag that was
        // never set is null, which differs from both states.
        if (isChecked != mViewModel?.mShippingFormDiffersFromBilling?.value) {
            if (isChecked) {
                /* First update the newly formed "Dynamic" subview because of the dependency of the "view_userform_shipping" datalivedata, to not be impacted from the changed to be occurring on the liveddata from the other subview */
                view_userform_billing.updateViewContent(view_userform_shipping.mUserFormDataLiveData.value)
            }

            /* Then update the livedata*/
            mViewModel?.mShippingFormDiffersFromBilling?.value = isChecked

            // The refresh comes after the flag is stored, so it sees the new state.
            mViewModel?.refreshFormAddresses()
        }
    }

}
