/*
 * Shows one product row of a bag reminder: title, quantity, subtitle, an image, prices and a
 * bottom separator. A BagReminderItemUIParams object first reads fonts, thumb format and separator
 * colour for a section from the design settings. initUI then applies them and joins the section's
 * BagReminderViewModel. After the row's first layout it reports its measured height to that view
 * model, and setPrice fills in the prices afterwards.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.core.common.bagreminder.viewmodels.BagReminderViewModel
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType.COMMERCE_BAG
import com.obvizo.v2.data.SettingsConstants
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.bag_reminder_item_cell.view.*

class BagReminderItemView : RelativeLayout {

    // The view model shared with every view in the same activity that asks for the key of this
    // row's section id.
    private var mViewModel: BagReminderViewModel? = null

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_item_cell, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_item_cell, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_item_cell, this, true)
    }

    fun initUI(uiParams: BagReminderItemUIParams) {
        // The view's context must be a FragmentActivity, or the cast throws. Keying by section id
        // means all rows of one section share a single view model instance.
        mViewModel = ViewModelProviders.of(context as FragmentActivity).get(uiParams.mSectionId, BagReminderViewModel::class.java)

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        // The padding goes on the inner foreground view rather than on this layout.
        view_foreground.setPadding(padding, padding, padding, padding)

        view_tv_title.setGBSettingsFont(uiParams.titleFont)
        // Quantity deliberately uses the sale-price font, not a font of its own.
        view_tv_quantity.setGBSettingsFont(uiParams.salePriceFont)
        view_tv_subtitle.setGBSettingsFont(uiParams.subtitleFont)
        view_tv_strike_price.setGBSettingsFont(uiParams.strikePriceFont)
        view_tv_price.setGBSettingsFont(uiParams.salePriceFont)
        view_separator_bottom.setBackgroundColor(uiParams.separatorColor)
        // A missing subtitle font, or one with no size, throws here instead of leaving a default
        // text size.
        view_tv_out_of_stock.textSize = uiParams.subtitleFont?.size?.toFloat() ?: throw NullPointerException()

        val lp = view_iv_image.layoutParams
        // SQUARE takes its height from a dimen resource. PORTRAIT sets height to 1.5 times the
        // current width, so a width of 100 px gives 150 px. Any other format keeps the height from
        // the layout.
        when (uiParams.thumbFormat) {
            SettingsConstants.ThumbFormat.SQUARE -> {
                lp.height = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_image_width)
            }
            SettingsConstants.ThumbFormat.PORTRAIT -> {
                lp.height = (lp.width * 1.5).toInt()
            }
        }
        view_iv_image.layoutParams = lp

        view_iv_image.background = UiUtils.generateBackgroundBorder(context, uiParams.separatorColor)

        // The height is only known after layout, so this listener waits for the first pre-draw
        // with a height above zero. It publishes that height once, then removes itself, and it
        // always returns true so drawing is never cancelled.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (measuredHeight > 0) {
                    mViewModel?.itemCellHeight?.value = measuredHeight
                    viewTreeObserver.removeOnPreDrawListener(this)
                }
                return true
            }
        })
    }

    fun setPrice(price: Double, originalPrice: Double) {
        view_price_container.visibility = View.VISIBLE

        view_tv_price.text = CommerceUtils.getFormattedPrice(price)
        view_tv_price.visibility = View.VISIBLE

        // The struck-through price shows only for a positive original price. For example, price
        // 19.99 with original 29.99 shows both prices, while an original of 0 hides the strike
        // price. The flag is OR-ed in, so existing paint flags survive and repeated calls change
        // nothing.
        if (originalPrice > 0) {
            view_tv_strike_price.visibility = View.VISIBLE
            view_tv_strike_price.text = CommerceUtils.getFormattedPrice(originalPrice)
            view_tv_strike_price.paintFlags = view_tv_strike_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            view_tv_strike_price.visibility = View.GONE
        }
    }

    // All values stay null or 0 until generateItemParameters has run for a section.
    class BagReminderItemUIParams : CommonListCellBaseUIParameters() {

        var thumbFormat: SettingsConstants.ThumbFormat?
            private set
        var salePriceFont: GBSettingsFont?
            private set
        var strikePriceFont: GBSettingsFont?
            private set
        var titleFont: GBSettingsFont?
            private set
        var subtitleFont: GBSettingsFont?
            private set
        var separatorColor: Int
            private set


        init {
            salePriceFont = null
            strikePriceFont = null
            titleFont = null
            subtitleFont = null
            thumbFormat = null
            separatorColor = 0
        }

        /**
         * Delegates so callers holding the base type still get every item field filled.
         */
        override fun generateParameters(sectionId: String): CommonListCellBaseUIParameters {
            return this.generateItemParameters(sectionId)
        }

        fun generateItemParameters(sectionId: String): BagReminderItemUIParams {
            // The base parameters are generated first, before any item-specific settings are read.
            super.generateParameters(sectionId)

            salePriceFont = DesignSettings.getGbsettingsSectionsDesignItemSalepricefont(sectionId, COMMERCE_BAG)
            strikePriceFont = DesignSettings.getGbsettingsSectionsDesignItemStrikepricefont(sectionId, COMMERCE_BAG)
            titleFont = DesignSettings.getGbsettingsSectionsDesignItemTitlefont(sectionId, COMMERCE_BAG)
            subtitleFont = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(sectionId, COMMERCE_BAG)
            thumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, COMMERCE_BAG)
            // The colour is looked up with the inherited mSectionId, unlike the lines above, which
            // use the sectionId parameter.
            separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, COMMERCE_BAG)

            return this
        }
    }
}
