/*
 * Extends the profile dropdown so delivery slots can be disabled by index. The stored indexes are
 * only handed to a new adapter in refreshSpinnerElements, so set them before refreshing.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.core.common.views.GBSpinner
import com.nexolife.nancyamancio.R

class GBDeliverySlotDropdown: GBProfileDropdown,
        GBSpinner.OnSpinnerEventsListener {

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?) : this(context, null)

    private val mDisabledIndexList: ArrayList<Int> = ArrayList()

    /**
     * Replaces the contents with a copy of the given indexes and returns this for chaining.
     */
    public fun setDisabledIndexList(disabledIndexes: List<Int>): GBDeliverySlotDropdown{
          mDisabledIndexList.clear()
          mDisabledIndexList.addAll(disabledIndexes)
         return this
    }

    override fun refreshSpinnerElements(elementsList: MutableList<String>, selectedItem: Int) {
        // Separate copies give the adapter and mChoices their own lists, apart from the caller's.
        val deliverySlotChoices = ArrayList<String>(elementsList)
        mChoices = ArrayList<String>(elementsList)

        mAdapter = DeliverySlotDropdownCustomAdapter(context, R.layout.gb_spinner_dropdown_item, deliverySlotChoices, mUIParams.mFieldTextFont.color, mUIParams.mFieldTextFont.size, mUIParams.mFieldTextFont.typeFace, true, false).apply { setDisabledIndexList(mDisabledIndexList) }
        mSpinner.adapter = mAdapter
        // Out-of-range selections, e.g. -1, or 5 with five items, keep the spinner's default.
        if(selectedItem > - 1 && selectedItem < mSpinner.count){
            mSpinner.setSelection(selectedItem)
        }

    }


}
