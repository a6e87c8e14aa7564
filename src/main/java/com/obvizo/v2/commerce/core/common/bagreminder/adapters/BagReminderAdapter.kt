/*
 * Lists bag lines with one BagReminderItemIndicator per line, and keeps its own copy of the lines
 * in listVariants for callers that need the plain list.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.adapters

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.core.data.commerce.models.GBBagVariant

/** The lines of the bag, one BagReminderItemView each. */
class BagReminderAdapter(context: Context, sectionId: String) : GBBaseRecyclerAdapter<GBBagVariant>(context, sectionId) {

    val listVariants = mutableListOf<GBBagVariant>()

    /**
     * listVariants changes before the base adapter does, so the two hold the same lines. With
     * clear the copy is replaced; otherwise the new lines are appended, duplicates included.
     */
    override fun addListData(list: List<GBBagVariant>, clear: Boolean) {
        if (clear) listVariants.clear()
        listVariants.addAll(list)
        super.addListData(list, clear)
    }

    override fun createIndicator(data: GBBagVariant): GBRecyclerViewIndicator<*, *, *> = BagReminderItemIndicator(data)
}
