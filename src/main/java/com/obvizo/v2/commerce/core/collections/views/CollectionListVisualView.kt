/*
 * Inflates the visual collection list cell into this RelativeLayout and styles it from a UIParams
 * bundle. All three constructors attach the same layout to this view, so initUI's view_* accessors
 * find its children. initUI sets the title font and hides the overlay and band. It then shows only
 * the layer the chosen EffectImage needs, and finally paints the background container a fixed
 * gray.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.data.SettingsConstants.EffectImage
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_collection_list_visual_cell.view.*

class CollectionListVisualView : RelativeLayout {

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_visual_cell, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_visual_cell, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_visual_cell, this, true)
    }

    class UIParams : BaseUIParameters() {
        lateinit var titleFont: GBSettingsFont
        /**
         * Only the GRADIENT branch of initUI reads this, so it may stay unset for other effects;
         * titleFont, by contrast, is read on every call.
         */
        lateinit var effectImageGradient: GBSettingsGradient
        var effectImage: EffectImage = EffectImage.NONE

        fun setListBackgroundColor(listBackgroundColor: Int) {

        }
    }

    fun initUI(uiParams: UIParams) {

        // Setting fonts
        view_title.gbSettingsFont = uiParams.titleFont

        // Hiding both layers first means a view restyled with a new effect does not keep a layer
        // from an earlier call visible.
        view_overlay_effect.visibility = View.GONE
        view_band.visibility = View.GONE

        when (uiParams.effectImage) {
            EffectImage.NONE -> {
                view_overlay_effect.alpha = 1.0f
                view_overlay_effect.visibility = View.GONE
            }
            EffectImage.GRADIENT -> {
                view_overlay_effect.alpha = 0.6f
                // A gradient with fewer than two colors is skipped, but the overlay is still shown
                // at 0.6 alpha with whatever background it already had.
                if (uiParams.effectImageGradient.colors.size >= 2) {
                    view_overlay_effect.background = uiParams.effectImageGradient.generateDrawable()
                }
                view_overlay_effect.visibility = View.VISIBLE
            }
            EffectImage.OPACITY -> {
                view_overlay_effect.alpha = 1.0f
                view_overlay_effect.setBackgroundColor(resources.getColor(com.nexolife.nancyamancio.R.color.overlay_effect_opacity_color))
                view_overlay_effect.visibility = View.VISIBLE
            }
            // Only the band is shown, tinted white at 0.2 opacity; the overlay stays hidden from
            // the reset above.
            EffectImage.BLUR -> {
                view_band.setBackgroundColor(UiUtils.addOpacity(Color.WHITE, 0.2f))
                view_band.visibility = View.VISIBLE
            }
        }

        // Set after the effect branch for every effect, whatever UIParams holds.
        view_background_container.setBackgroundColor(Color.parseColor("#F1F1F1"))
    }
}
