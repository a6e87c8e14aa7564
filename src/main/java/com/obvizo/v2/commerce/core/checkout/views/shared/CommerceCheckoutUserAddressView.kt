/*
 * Shows one address block on the checkout screen: a header title, the address text and a modify
 * button. Every constructor inflates the same layout into this view. `initUI` must run before
 * `updateContent`, because `updateContent` reads `mSectionId`, which only `initUI` sets. After
 * that, `updateContent` can be called any number of times, and each call switches both the text
 * and the button label between the formatted address and the no-address message. Clicks on the
 * button go to `onModifyClickListener` along with the `isShipping` flag that was given to
 * `initUI`.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.AddressFormatter
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_checkout_useraddress_layout.view.*

class CommerceCheckoutUserAddressView: RelativeLayout {

    // Set only in `initUI`; if `updateContent` reads it before then, a lateinit access exception
    // is thrown.
    lateinit var mSectionId: String
    // Optional; while it is null, taps on the modify button do nothing.
    var onModifyClickListener: OnModifyClickListener? = null

    // Inflating with attachToRoot true puts the layout's children directly under this view, so the
    // synthetic `view_` references resolve on this instance; the other two constructors do the
    // same.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)
    }


    // The click lambda captures `isShipping`, so every click reports the value from the latest
    // `initUI` call, and calling it again replaces the earlier click handler.
    fun initUI(sectionId: String, title: String, isShipping: Boolean) {

        mSectionId = sectionId

        val design = DesignType.COMMERCE_BAG

        view_tv_header_title.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, design))
        view_tv_header_title.text = title
        view_btn_modify.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(sectionId, design))
        view_btn_modify.text = Languages.getModify()

        view_tv_infos.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, design))

        view_btn_modify.setOnClickListener {
            // The listener is read with ?. at click time, so a listener assigned after `initUI`
            // still receives clicks.
            onModifyClickListener?.onClickListener(isShipping)
        }
    }

    fun updateContent(address: GBCustomerAddress?) {

        // With an address, the text is the formatted address and the button says modify; with
        // null, the text is the no-address message and the button offers a new address. Both
        // branches reapply the same level-2 button style for the section.
        if (address != null) {
            view_btn_modify.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignType.COMMERCE_BAG))
            view_tv_infos.text = AddressFormatter.getFormattedAddress(address)
            view_btn_modify.text = Languages.getModify()
        } else {
            view_btn_modify.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignType.COMMERCE_BAG))
            view_tv_infos.text = Languages.getShopProfileNoAddress()
            view_btn_modify.text = Languages.getProfileNewAddress()
        }
    }

    // No-op
    fun setShipping(isShipping: Boolean) {}

    interface OnModifyClickListener {

        fun onClickListener(isShipping: Boolean)

    }

}
