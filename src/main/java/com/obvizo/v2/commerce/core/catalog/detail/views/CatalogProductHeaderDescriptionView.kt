/*
 * Holds a recycler adapter, nested in an otherwise empty LinearLayout subclass, that shows one row
 * per product option. Each row is built in code as a text label beside a square-bordered dropdown.
 * On every refresh, the row puts the option's name in the label, loads its values into the
 * dropdown and marks the current value. A pick is routed to the view model's selectOptionValue
 * with the option's name and the picked value.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown
import com.obvizo.gbuikit.styles.GBUISpinnerStyle
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData.DropdownOptionDisplay
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.material.dropdown.GBMatDropdown

/** The header of a product's page. Only its option rows are used, by the quick-buy popup. */
class CatalogProductHeaderDescriptionView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /** One row per option of the product: its name and a dropdown of its values; a picked value selects the matching variant. */
    class CatalogVariantOptionsAdapter(context: Context, sectionId: String?, private val viewModel: ProductDetailsViewModel?) :
        GBBaseRecyclerAdapter<DropdownOptionDisplay?>(context, sectionId) {

        /**
         * Each item gets its own indicator, which carries the option as objectData.
         */
        override fun createIndicator(data: DropdownOptionDisplay?): GBRecyclerViewIndicator<*, *, *> = OptionIndicator(data)

        private inner class OptionIndicator(option: DropdownOptionDisplay?) : GBRecyclerViewIndicator<LinearLayout, DropdownOptionDisplay?, Unit>(option) {

            // The label takes the remaining width (width 0, weight 1) and the dropdown its own
            // width; -1 and -2 are MATCH_PARENT and WRAP_CONTENT. refreshCell reads the children
            // by index, so the order of label then dropdown must stay.
            override fun getViewCell(context: Context, parent: ViewGroup): LinearLayout = LinearLayout(context).apply {
                layoutParams = RecyclerView.LayoutParams(-1, -2)
                gravity = Gravity.CENTER_VERTICAL
                addView(GBTextView(context), LinearLayout.LayoutParams(0, -2, 1f))
                addView(GBMatDropdown(context, null).apply { setBorderType(GBUISpinnerStyle.BorderType.SQUARE) }, LinearLayout.LayoutParams(-2, -2))
            }

            // Nothing is set here: rows are recycled, so all content is written in refreshCell.
            override fun initCell(holder: GBRecyclerViewHolder<LinearLayout>, parameters: Unit) {}

            override fun refreshCell(holder: GBRecyclerViewHolder<LinearLayout>, adapter: GBBaseRecyclerAdapter<*>?, parameters: Unit, position: Int, listViewScrollState: Int) {
                // A null option leaves a recycled row showing whatever it last held.
                val option = objectData ?: return
                (holder.view.getChildAt(0) as GBTextView).text = option.name
                (holder.view.getChildAt(1) as GBMatDropdown).apply {
                    setDropdownItems(option.values.map { GBUIDropdownItem(it) })
                    setSelectedValue(option.selectedValue.orEmpty())
                    // The listener is replaced on each refresh, so a recycled dropdown reports
                    // picks for the option now bound, not one it showed earlier.
                    setDropdownEventListener(object : GBUIMatDropdown.OnDropdownEventListener {
                        override fun onItemSelected(position: Int, item: GBUIDropdownItem) {
                            // With a null viewModel, a pick does nothing.
                            viewModel?.selectOptionValue(option.name, item.value)
                        }
                    })
                }
            }

            // No per-section parameters: initCell and refreshCell receive Unit.
            override fun getUIParameters(sectionId: String?) = Unit
        }
    }
}
