/*
 * A checkbox group in material forms, spaced to line up with bordered material edit texts.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet
import com.obvizo.v2.core.forms.fields.GBFieldCheckboxes
import com.nexolife.nancyamancio.R

class GBMatFieldCheckboxes : GBFieldCheckboxes {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)
        // Add the material edit text border padding on every side
        val padding = resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding)
        // The border padding is added to the current padding on all four sides, so each initField
        // call increases it again.
        setPadding(paddingLeft + padding, paddingTop + padding, paddingRight + padding, paddingBottom + padding)
    }
}
