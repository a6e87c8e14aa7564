/*
 * Keeps the base radio field as it is and only adds the material border padding to all four sides
 * once the base initField has run.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet

import com.obvizo.v2.core.forms.fields.GBFieldRadio
import com.nexolife.nancyamancio.R

class GBMatFieldRadio : GBFieldRadio
{
    @JvmOverloads
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun initField(sectionId: String?, fieldId: String?)
    {
        super.initField(sectionId, fieldId)

        // Added on top of the padding already set, so each further initField call widens it again.
        val padding = resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding)
        setPadding(paddingLeft + padding, paddingTop + padding, paddingRight + padding, paddingBottom + padding)
    }
}
