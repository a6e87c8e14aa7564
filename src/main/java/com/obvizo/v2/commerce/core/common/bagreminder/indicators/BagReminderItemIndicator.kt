/*
 * Binds one bag line into a BagReminderItemView. The cell is created full-width and styled from
 * the section's item parameters, and refreshCell fills it from the line's variant and quantity
 * each time it is bound. The out-of-stock label always gets its text but is shown only when the
 * variant has no stock.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderItemView
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.languages.Languages
import kotlinx.android.synthetic.main.bag_reminder_item_cell.view.*

/** One bag line: the product title, its option values, the quantity, the image and the prices. */
class BagReminderItemIndicator(bagVariant: GBBagVariant) :
    GBRecyclerViewIndicator<BagReminderItemView, GBBagVariant, BagReminderItemView.BagReminderItemUIParams>(bagVariant) {

    override fun getViewCell(context: Context, parent: ViewGroup): BagReminderItemView =
        BagReminderItemView(context).apply { layoutParams = RecyclerView.LayoutParams(-1, -2) }

    override fun initCell(holder: GBRecyclerViewHolder<BagReminderItemView>, parameters: BagReminderItemView.BagReminderItemUIParams) {
        holder.view.initUI(parameters)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<BagReminderItemView>, adapter: GBBaseRecyclerAdapter<*>?, parameters: BagReminderItemView.BagReminderItemUIParams, position: Int, listViewScrollState: Int) {
        val cell = holder.view
        val variant = objectData.variant
        cell.view_tv_title.text = variant.product.title
        // Option values are joined in their listed order: values Red and M give "Red / M", and a
        // variant with no options leaves the subtitle empty.
        cell.view_tv_subtitle.text = variant.option_values.joinToString(" / ") { it.value }
        // The localized label and the count are joined by one space, e.g. "Quantity 3" for a label
        // of "Quantity".
        cell.view_tv_quantity.text = Languages.getCommerceBagQuantity() + " " + objectData.quantity
        cell.view_tv_out_of_stock.text = Languages.getCommerceBagOutOfStock()
        cell.view_tv_out_of_stock.visibility = if (variant.hasStock()) View.GONE else View.VISIBLE
        GBImageLoader.init().displayInto(cell.view_iv_image).url(variant.media?.url).loadImage()
        // These are line totals, not unit prices: a price of 12.5 and a compare-at of 15.0 at
        // quantity 2 pass 25.0 and 30.0.
        cell.setPrice(variant.price * objectData.quantity, variant.compareAt * objectData.quantity)
    }

    override fun getUIParameters(sectionId: String): BagReminderItemView.BagReminderItemUIParams =
        BagReminderItemView.BagReminderItemUIParams().generateItemParameters(sectionId)
}
