package com.obvizo.v2.core.data.models.settings

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/** A gradient setting: its colours, top to bottom. */
class GBSettingsGradient {

    var colors: List<Int> = emptyList()

    fun generateDrawable(): Drawable? =
        if (colors.size < 2) null else GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors.toIntArray())
}
