/*
 * Adds a list of disabled positions to the forms dropdown adapter. isEnabled and
 * areAllItemsEnabled answer from that list, and getDropDownView sets each row's alpha from
 * isEnabled.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter

/** The delivery-slot dropdown's adapter: unavailable entries are greyed out and cannot be picked. */
class DeliverySlotDropdownCustomAdapter(context: Context, layoutRes: Int, items: List<String>, textColor: Int, textSize: Int, typeface: Typeface?,
                                        singleLine: Boolean, isRtl: Boolean) :
    FormsDrowpdownCustomAdapter(context, layoutRes, items, textColor, textSize, typeface, singleLine, isRtl) {

    private val mDisabledIndexList = ArrayList<Int>()

    /**
     * Replaces the whole list on each call; an empty list enables every entry again.
     */
    fun setDisabledIndexList(list: List<Int>) {
        mDisabledIndexList.clear()
        mDisabledIndexList.addAll(list)
    }

    override fun isEnabled(position: Int) = !mDisabledIndexList.contains(position)

    override fun areAllItemsEnabled() = mDisabledIndexList.isEmpty()

    /**
     * Alpha is set for enabled rows too, because a recycled convertView may still carry the 0.4 of
     * a disabled row.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getDropDownView(position, convertView, parent).apply { alpha = if (isEnabled(position)) 1f else 0.4f }
}
