package com.obvizo.v2.core.widgets

import android.content.res.Resources
import android.view.View
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.EffectImage
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

/** The settings of a widget, read from its entry in its section of the settings asset (Settings.getWidget). */
object WidgetsSettings {

    private fun widget(widgetId: String) = Settings.getWidget(widgetId)

    /** The collection whose products the widget shows. */
    fun getGbsettingsWidgetsCollectionid(widgetId: String): String = widget(widgetId).optString("collectionid")

    fun getGbsettingsWidgetsTitlefont(widgetId: String): GBSettingsFont = GBSettingsFont.fromJson(widget(widgetId).optJSONObject("titlefont"))

    fun getGbsettingsWidgetsSubtitlefont(widgetId: String): GBSettingsFont = GBSettingsFont.fromJson(widget(widgetId).optJSONObject("subtitlefont"))

    /** The widget's left margin, set in dp, in pixels. */
    fun getGbsettingsWidgetsMarginleft(widgetId: String): Int = (widget(widgetId).optInt("marginleft") * Resources.getSystem().displayMetrics.density).toInt()

    /** The widget's right margin, set in dp, in pixels. */
    fun getGbsettingsWidgetsMarginright(widgetId: String): Int = (widget(widgetId).optInt("marginright") * Resources.getSystem().displayMetrics.density).toInt()

    /** The alignment of the cell's texts and button: LEFT, CENTER or RIGHT; LEFT when unset. */
    fun getGbsettingsWidgetsHorizontalalign(widgetId: String): HorizontalAlign =
        widget(widgetId).optString("horizontalalign").takeIf { it.isNotEmpty() }?.let { HorizontalAlign.valueOf(it) } ?: HorizontalAlign.LEFT

    /** The View.TEXT_ALIGNMENT_* of the texts for their "texthorizontalalign" LEFT, CENTER or RIGHT; default when unset. */
    fun getGbsettingsWidgetsTextHorizontalalign(widgetId: String, default: Int): Int = when (widget(widgetId).optString("texthorizontalalign")) {
        HorizontalAlign.LEFT.name -> View.TEXT_ALIGNMENT_VIEW_START
        HorizontalAlign.CENTER.name -> View.TEXT_ALIGNMENT_CENTER
        HorizontalAlign.RIGHT.name -> View.TEXT_ALIGNMENT_VIEW_END
        else -> default
    }

    fun getGbsettingsWidgetsActionbutton(widgetId: String): GBSettingsButton = GBSettingsButton.fromJson(widget(widgetId).optJSONObject("actionbutton"))

    fun getGbsettingsWidgetsActionbuttonTitle(widgetId: String): String = widget(widgetId).optString("actionbuttontitle")

    fun getGbsettingsWidgetsActionbuttonDisplay(widgetId: String): Boolean = widget(widgetId).optBoolean("actionbuttondisplay")

    fun getGbsettingsWidgetsEffectimagebackgroundcolorgradient(widgetId: String): GBSettingsGradient =
        GBSettingsGradient.fromJson(widget(widgetId).optJSONArray("effectimagebackgroundcolorgradient"))

    /** The image effect as the index of its EffectImage name (NONE 0, GRADIENT 1, OPACITY 2, BLUR 3); 0 when unset. */
    fun getGbsettingsWidgetsEffectimage(widgetId: String): Int =
        widget(widgetId).optString("effectimage").takeIf { it.isNotEmpty() }?.let { EffectImage.valueOf(it).ordinal } ?: EffectImage.NONE.ordinal
}
