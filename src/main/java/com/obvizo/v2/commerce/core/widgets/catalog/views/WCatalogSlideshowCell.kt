/*
 * Renders one slide of a catalog slideshow widget with a thumbnail, a title, a subtitle and an
 * optional action button. A caller first fills a CatalogSlideshowCellUIparams through
 * generateWidgetParameters, which reads the settings for one widget id and returns the same
 * object. It then passes that object to initUI, which sizes and aligns the cell, styles the button
 * and applies the image effect. Per-slide content is bound afterwards through the getters, which
 * return the views from the inflated layout directly.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell
import com.obvizo.v2.data.SettingsConstants
import kotlinx.android.synthetic.main.widget_catalog_slideshow_cell.view.*

class WCatalogSlideshowCell : WidgetCommonCell {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_slideshow_cell, mContent, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_slideshow_cell, mContent, true)
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_slideshow_cell, mContent, true)
    }

    // Left empty because views are reached through the synthetic properties of
    // widget_catalog_slideshow_cell rather than stored fields.
    override fun findViews() {
    }

    fun initUI(uiParameters: WCatalogSlideshowCell.CatalogSlideshowCellUIparams) {
        super.initUI(uiParameters)

        view_widget_cell_title.setGBSettingsFont(uiParameters.mTitleFont)
        view_widget_cell_subtitle.setGBSettingsFont(uiParameters.mSubtitleFont)

        // The cast requires mContent's layout params to be FrameLayout.LayoutParams; any other
        // type throws ClassCastException. The width is the screen width minus both margins, e.g.
        // 1080 - 24 - 24 = 1032px.
        val params = (mContent.getLayoutParams() as FrameLayout.LayoutParams)
        params.width = UiUtils.getScreenWidth(context) - uiParameters.mMarginLeft - uiParameters.mMarginRight
        mContent.setLayoutParams(params)
        invalidate()

        // Centering is applied only when the alignment's RTL gravity equals CENTER_HORIZONTAL. Any
        // other alignment keeps the gravity defined in the layout.
        if (uiParameters.horizontalAlign.gravityRTL == Gravity.CENTER_HORIZONTAL) {
            view_widget_cell_infos_container.gravity = Gravity.CENTER
            view_widget_cell_title.gravity = Gravity.CENTER
            view_widget_cell_subtitle.gravity = Gravity.CENTER
        }

        val padding = resources.getDimensionPixelOffset(R.dimen.widget_common_padding)
        view_widget_cell_infos_container.setPadding(padding, 0, padding, 0)

        // Text alignment is set separately from gravity, so it applies even when the centering
        // branch above did not run.
        view_widget_cell_title.textAlignment = uiParameters.textAlignment
        view_widget_cell_subtitle.textAlignment = uiParameters.textAlignment

        view_widget_cell_button.setText(uiParameters.buttonTitle)

        // The rounded-border background is set before styleButtonWithLevel, so that call receives
        // a button that already has this drawable.
        view_widget_cell_button.setBackgroundResource(com.nexolife.nancyamancio.R.drawable.edit_text_rounded_border)
        view_widget_cell_button.styleButtonWithLevel(2, uiParameters.actionButtonSettings)

        // GONE also removes the button's space from the layout, not just its visibility.
        view_widget_cell_button.setVisibility(if (uiParameters.buttonDisplay) View.VISIBLE else View.GONE)

        mContent.setBackgroundColor(Color.TRANSPARENT)
        mWidgetContent.setBackgroundColor(Color.TRANSPARENT)

        // GRADIENT puts the configured gradient behind the thumbnail, and OPACITY puts solid black
        // behind it. Half opacity on the thumbnail lets that backing tint the image. Any other
        // effect leaves the thumbnail alpha as it is.
        when (uiParameters.mEffectImage) {
            // mEffectImage is a plain Int, so these branches match only if the stored setting
            // equals the enum's ordinal positions. Reordering SettingsConstants.EffectImage would
            // change which effect is picked.
            SettingsConstants.EffectImage.GRADIENT.ordinal -> {
                view_effect_container.setBackground(UiUtils.generateGradientBackground(uiParameters.mGradient))
                view_widget_cell_thumbnail.alpha = 0.5f
            }

            SettingsConstants.EffectImage.OPACITY.ordinal -> {
                view_effect_container.setBackgroundColor(Color.BLACK)
                view_widget_cell_thumbnail.alpha = 0.5f
            }
        }
    }

    // These getters let the caller bind the image, texts and click handling for each slide after
    // initUI.
    fun getViewImageThumbnail(): GBImageView  = view_widget_cell_thumbnail
    fun getViewTextTitle(): GBTextView = view_widget_cell_title
    fun getViewTextSubtitle(): GBTextView = view_widget_cell_subtitle
    fun getViewButton(): GBButtonIcon = view_widget_cell_button

    // The private setters mean only generateWidgetParameters can change these values. Until it
    // runs, the defaults are left alignment, text start, button hidden, the title "Buy now" and
    // the gradient effect.
    class CatalogSlideshowCellUIparams : WidgetCommonBaseUIParameters() {
        var buttonDisplay = false
            private set
        var horizontalAlign = SettingsConstants.HorizontalAlign.LEFT
            private set
        var textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            private set
        var actionButtonSettings: GBSettingsButton = GBSettingsButton()
            private set
        var buttonTitle = "Buy now"
            private set
        var mGradient: GBSettingsGradient = GBSettingsGradient()
            private set
        var mEffectImage = SettingsConstants.EffectImage.GRADIENT.ordinal
            private set

        /**
         * Calls super first so the base fields that initUI reads, such as the fonts and margins,
         * are filled. It then overwrites every widget-specific value and returns this so the
         * result can be passed straight to initUI.
         */
        override fun generateWidgetParameters(sectionId: String, widgetId: String): CatalogSlideshowCellUIparams {
            super.generateWidgetParameters(sectionId, widgetId)

            horizontalAlign = WidgetsSettings.getGbsettingsWidgetsHorizontalalign(widgetId)
            textAlignment = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(widgetId, View.TEXT_ALIGNMENT_VIEW_START)
            actionButtonSettings = WidgetsSettings.getGbsettingsWidgetsActionbutton(widgetId)
            buttonTitle = WidgetsSettings.getGbsettingsWidgetsActionbuttonTitle(widgetId)
            buttonDisplay = WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetId)

            mGradient = WidgetsSettings.getGbsettingsWidgetsEffectimagebackgroundcolorgradient(widgetId)
            // The effect is stored as a raw Int and later compared against the enum ordinals in
            // initUI.
            mEffectImage = WidgetsSettings.getGbsettingsWidgetsEffectimage(widgetId)
            return this
        }
    }


}
