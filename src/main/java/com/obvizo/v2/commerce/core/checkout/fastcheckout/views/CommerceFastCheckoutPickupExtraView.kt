/*
 * Extra panel for the pickup shipping option. It inflates a layout with a map and a description
 * and starts hidden. When its radio option is selected, it shows itself and its parent, and it
 * hides both when the option is deselected.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import com.obvizo.v2.commerce.R.id
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonBaseExtraView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.views.GBMapView
import com.obvizo.v2.core.common.views.GBTextView
import com.nexolife.nancyamancio.GBCommerceModule.R

class CommerceFastCheckoutPickupExtraView : CommerceCheckoutRadioButtonBaseExtraView {

    /**
     * The map gets onCreate with no saved state before an empty getMapAsync callback is
     * registered.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.commerce_fastcheckout_shippingtype_pickup, this, true)
        findViewById<GBMapView>(R.id.view_pickup_map).onCreate(null)
        findViewById<GBMapView>(R.id.view_pickup_map).getMapAsync { }

        visibility = GONE
    }

    /**
     * Both shorter constructors chain to the three-argument one, so inflation happens once per
     * instance.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs,0)
    constructor(context: Context?) : this(context, null)

    override fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        super.initUI(uiParams)
        findViewById<GBTextView>(R.id.view_pickup_description).setGBSettingsFont(uiParams.subtitleFont)
    }

    /**
     * The view must be attached to a ViewGroup parent. If it is detached, parent is null and the
     * cast throws.
     */
    override fun setRadioSelected(isSelected: Boolean) {
        visibility = if (isSelected) VISIBLE else GONE
        (parent as ViewGroup).visibility = if (isSelected) VISIBLE else GONE

        findViewById<GBTextView>(R.id.view_pickup_description).useSelectedColor(isSelected)
    }


}
