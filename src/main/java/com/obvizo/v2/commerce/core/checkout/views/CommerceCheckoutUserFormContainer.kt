/*
 * Builds the checkout block that holds a billing form, a shipping form and a switch saying whether
 * shipping differs from billing. Each constructor inflates the same layout. The base view's view
 * model must exist before initUI runs, which styles the block, wires both forms to the view
 * model's form and order data, and registers observers. Those observers send flagged address edits
 * to the server, show field errors on request and refresh addresses after signup changes, while
 * the switch keeps the view model's differs-from-billing flag in step.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserFormView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings.DesignType.COMMERCE_BAG
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_checkout_userform_container.view.*

class CommerceCheckoutUserFormContainer : CommerceCheckoutBaseView,
    CompoundButton.OnCheckedChangeListener {
    // Attaches the inflated layout to this view, which lets the synthetic view_ references reach
    // its children.
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_container, this, true)
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context)
            .inflate(R.layout.commerce_checkout_userform_container, this, true)
    }

    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context)
            .inflate(R.layout.commerce_checkout_userform_container, this, true)
    }

    // The base setup runs first; each ?: throw below turns a missing view model, form or order
    // into an immediate NullPointerException.
    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // Init UI
        setBackgroundColor(UiUtils.addOpacity(getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId,COMMERCE_BAG),getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId,COMMERCE_BAG)))
        view_tv_title.setGBSettingsFont(getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, COMMERCE_BAG))
        view_tv_title.text = Languages.getCommerceCheckoutDetails()





        // Only a true guest_order_enabled adds the billing email field and binds signup data;
        // false or a null value hides it.
        if (mViewModel?.getMCommerceBaseInfosLiveData()?.value?.guest_order_enabled == true) {
            view_userform_billing.setHasEmailField(true)
            view_userform_billing.setSignupLiveData(mViewModel?.getSignupLiveData()
                ?: throw NullPointerException())
        } else view_userform_billing.setHasEmailField(false)

        view_userform_billing.initUI(sectionId,mViewModel?.getMBillingUserForm() ?: throw NullPointerException(),mViewModel?.getMOrderLiveData() ?: throw NullPointerException())
        view_userform_shipping.initUI(sectionId,mViewModel?.getMShippingUserForm() ?: throw NullPointerException(),mViewModel?.getMOrderLiveData() ?: throw NullPointerException())

        // Observers use the context cast to LifecycleOwner, so a context that is not one throws
        // ClassCastException; null addresses and addresses without toUpdateOnServer are ignored.
        mViewModel?.getMBillingUserForm()?.observe(context as LifecycleOwner,
            { address ->
                address?.let {
                    if (address.toUpdateOnServer) mViewModel?.updateBillingAddress(it)
                }
            })

        mViewModel?.getMShippingUserForm()?.observe(context as LifecycleOwner,
            { address ->
                address?.let {
                    if (address.toUpdateOnServer) mViewModel?.updateShippingAddress(it)
                }
            })

        // Works as a one-shot trigger: posting false after showing errors keeps a redelivered true
        // from showing them again.
        mViewModel?.getMDisplayFormErrors()?.observe(context as LifecycleOwner, { data ->
            if (data) {
                displayFieldError()
                mViewModel?.getMDisplayFormErrors()?.postValue(false)
            }
        })

        // A signup change marked for server update refreshes both form addresses through the view
        // model.
        mViewModel?.getSignupLiveData()?.observe(context as LifecycleOwner, { data ->
            data?.let {
                if (data.getUpdateToServer()) mViewModel?.refreshFormAddresses()
            }
        })

        view_userform_shipping_toggle.initUI(Languages.getCommerceCheckoutShippingifferent(), getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, COMMERCE_BAG), getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, COMMERCE_BAG), getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, COMMERCE_BAG))
        view_userform_shipping_toggle.setSwitchListener(this)
    }

    // Uses the same LifecycleOwner cast as initUI, so the same context rule applies.
    fun setObserverOnIsDifferentShipping(observer: Observer<Boolean>) {
        mViewModel?.getMShippingFormDiffersFromBilling()?.observe(context as LifecycleOwner, observer)
    }

    // The same field id, -1 by default, goes to both billing and shipping forms.
    fun displayFieldError(fieldId: Int = -1) {
        view_userform_billing.displayFieldError(fieldId)
        view_userform_shipping.displayFieldError(fieldId)
    }

    // Acts only when the switch disagrees with the stored flag, so a null flag also counts as a
    // change. Switching on first copies the current billing data into the shipping form, then
    // stores the flag and refreshes addresses; e.g. flag false, switch on: shipping gets billing's
    // values, flag becomes true.
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked != mViewModel?.getMShippingFormDiffersFromBilling()?.value) {
            if (isChecked) view_userform_shipping.updateViewContent(
                view_userform_billing.getMUserFormDataLiveData().value
            )
            mViewModel?.getMShippingFormDiffersFromBilling()?.value = isChecked
            mViewModel?.refreshFormAddresses()
        }
    }
}
