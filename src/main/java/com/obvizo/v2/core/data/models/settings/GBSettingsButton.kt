package com.obvizo.v2.core.data.models.settings

import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ButtonStyleV2
import org.json.JSONObject

/** The style settings of a button: its shape, its colour and its text font. */
class GBSettingsButton {

    var style: ButtonStyleV2 = ButtonStyleV2.SQUARE
    var color: Int = 0xFF000000.toInt()
    var textFont: GBSettingsFont = GBSettingsFont.fromJson(null)

    companion object {
        /** A button from its settings entry: {"style", "color", "textfont"}. */
        @JvmStatic
        fun fromJson(json: JSONObject?): GBSettingsButton = GBSettingsButton().apply {
            json?.optString("style")?.takeIf { it.isNotEmpty() }?.let { style = ButtonStyleV2.valueOf(it) }
            color = Settings.parseColor(json?.optString("color"), color)
            textFont = GBSettingsFont.fromJson(json?.optJSONObject("textfont"))
        }
    }
}
