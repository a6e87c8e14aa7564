package com.obvizo.v2.core.forms.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldAddress
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBasic
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBreak
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldCheckboxes
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldDropdown
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldFile
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldPrice
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldRadio
import com.obvizo.v2.core.forms.fields.GBFieldCommon
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.FormsFieldType

/** Builds the fields of a form and their drawables. */
object FormFactory {

    /** The field view of a field entry, by its type, not yet initialised; null for a type without one. */
    @JvmStatic
    fun createField(context: Context, sectionId: String, fieldId: String): GBFieldCommon? =
        when (Settings.getGbsettingsSectionsFieldsType(sectionId, fieldId)) {
            FormsFieldType.PRICE -> GBMatFieldPrice(context)
            FormsFieldType.DROPDOWN -> GBMatFieldDropdown(context)
            FormsFieldType.ADDRESS -> GBMatFieldAddress(context)
            FormsFieldType.RADIO -> GBMatFieldRadio(context)
            FormsFieldType.CHECKBOXES -> GBMatFieldCheckboxes(context)
            FormsFieldType.FILE -> GBMatFieldFile(context)
            FormsFieldType.BREAK -> GBMatFieldBreak(context)
            null -> null
            else -> GBMatFieldBasic(context)
        }

    /** The box of a field: filled with fillColor, with a 1dp border of borderColor, its corners rounded by 4dp if asked. */
    @JvmStatic
    fun createFieldBackground(context: Context, fillColor: Int, borderColor: Int, rounded: Boolean): Drawable? {
        val density = context.resources.displayMetrics.density
        return GradientDrawable().apply {
            setColor(fillColor)
            setStroke(density.toInt().coerceAtLeast(1), borderColor)
            if (rounded) cornerRadius = 4 * density
        }
    }
}
