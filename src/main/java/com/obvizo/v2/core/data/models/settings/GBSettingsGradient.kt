package com.obvizo.v2.core.data.models.settings

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.obvizo.v2.data.Settings
import org.json.JSONArray

/** A gradient setting: its colours, top to bottom. */
class GBSettingsGradient {

    var colors: List<Int> = emptyList()

    fun generateDrawable(): Drawable? =
        if (colors.size < 2) null else GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors.toIntArray())

    companion object {
        /** A gradient from its settings entry: a list of "#colour". */
        @JvmStatic
        fun fromJson(json: JSONArray?): GBSettingsGradient = GBSettingsGradient().apply {
            colors = (0 until (json?.length() ?: 0)).map { Settings.parseColor(json!!.optString(it), 0) }
        }
    }
}
