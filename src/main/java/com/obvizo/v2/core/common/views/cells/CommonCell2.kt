/*
 * Sets the cell up as a vertical LinearLayout whose first child is an inner vertical container
 * that subclasses fill. initUI colours the whole cell with the section's list background in the
 * commerce-bag design.
 */
package com.obvizo.v2.core.common.views.cells

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.data.DesignSettings

/** A list cell: a column whose content container holds the cell's own views, on the section's list background. */
open class CommonCell2 : LinearLayout {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Initialised after whichever constructor ran, so every construction path adds the container.
     * The also block sets the outer orientation and adds the container at full width.
     */
    protected val mContent: ViewGroup = LinearLayout(context).apply { orientation = VERTICAL }.also {
        orientation = VERTICAL
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    open fun initUI(uiParams: CommonListCellBaseUIParameters) {
        setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(uiParams.mSectionId, DesignSettings.DesignType.COMMERCE_BAG))
    }
}
