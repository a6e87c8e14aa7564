/*
 * Inflates the classic collection list cell into this RelativeLayout and styles it from a UIParams
 * bundle. Each constructor attaches the same layout to this view, so the view_* accessors used by
 * initUI find its children. Callers fill a UIParams, then call initUI, which sets the background,
 * title font, separator color and image corner radius.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.SettingsConstants.ThumbFormat
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_collection_list_classic_cell.view.*

class CollectionListClassicView: RelativeLayout {

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_classic_cell, this, true)
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_classic_cell, this, true)
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_classic_cell, this, true)
    }

    class UIParams : BaseUIParameters() {
        val listBackgroundColor: Int = 0
        /**
         * Must be assigned before initUI, which reads it on every call; reading an unset lateinit
         * throws UninitializedPropertyAccessException.
         */
        lateinit var titleFont: GBSettingsFont
        var separatorColor: Int = Color.WHITE
        var thumbFormat: ThumbFormat = ThumbFormat.SQUARE
    }

    fun initUI(uiParams: UIParams) {

        // setting background color
        setBackgroundColor(uiParams.listBackgroundColor)

        // Setting fonts
        view_title.gbSettingsFont = uiParams.titleFont

        // Setting separator color
        view_separator_bottom.setBackgroundColor(uiParams.separatorColor)

        // Every format other than CIRCLE ends with radius 0, so a new ThumbFormat value renders
        // square unless it gets its own branch.
        when (uiParams.thumbFormat) {
            ThumbFormat.CIRCLE -> {
                view_image.setImageRadius(1.0f)
            }
            ThumbFormat.SQUARE -> {
                view_image.setImageRadius(0.0f)
            }

            else -> {
                view_image.setImageRadius(0.0f)
            }
        }
    }
}
