package com.obvizo.v2.core.widgets

import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/** The parameters every widget cell shares: the fonts of its texts and its side margins, in pixels. */
open class WidgetCommonBaseUIParameters {
    var mTitleFont: GBSettingsFont = GBSettingsFont.fromJson(null)
    var mSubtitleFont: GBSettingsFont = GBSettingsFont.fromJson(null)
    var mMarginLeft = 0
    var mMarginRight = 0

    /** Fills the parameters from the widget's settings; subclasses call it first and add their own. */
    open fun generateWidgetParameters(sectionId: String, widgetId: String): WidgetCommonBaseUIParameters {
        mTitleFont = WidgetsSettings.getGbsettingsWidgetsTitlefont(widgetId)
        mSubtitleFont = WidgetsSettings.getGbsettingsWidgetsSubtitlefont(widgetId)
        mMarginLeft = WidgetsSettings.getGbsettingsWidgetsMarginleft(widgetId)
        mMarginRight = WidgetsSettings.getGbsettingsWidgetsMarginright(widgetId)
        return this
    }
}
