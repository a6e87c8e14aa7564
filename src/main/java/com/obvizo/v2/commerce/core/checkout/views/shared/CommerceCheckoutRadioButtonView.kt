/*
 * A selectable checkout row that acts as one member of a radio group coordinated by a
 * GBRadioGroupHandler. Callers call initUI with the handler and a UIParams, then call setContent
 * with an id and the texts. A tap is not handled locally: it is passed to the handler through
 * dispatchRadioButtonClick. Selection state comes back through changeSelectState, which goes into
 * the overridden setSelected and restyles the background and the child views. initUI must run
 * before any selection change or setIconDrawable, and setContent before getRadioButtonID, because
 * uiParams and itemID are read with !!.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler.RadioButtonInterface
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.commerce_checkout_radiobutton_layout.view.*

open class CommerceCheckoutRadioButtonView : RelativeLayout, RadioButtonInterface, View.OnClickListener {

    // Null until initUI or setRadioGroupHandler assigns it; selectRadioButton throws if it is
    // still null.
    var groupHandler: GBRadioGroupHandler? = null

    // Set only by initUI; setSelected and setIconDrawable dereference it with !!, so calling them
    // earlier throws.
    var uiParams: UIParams? = null
    // Set by setContent and reported to the group through getRadioButtonID.
    var itemID: String? = null

    // Each constructor inflates the row layout into this view and sets a 50dp minimum height,
    // converted to pixels. It registers the view as its own click listener, so a tap anywhere on
    // the row selects it.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_radiobutton_layout, this, true)
        minimumHeight = UiUtils.convertDpToPixel(50f)
        setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_radiobutton_layout, this, true)
        minimumHeight = UiUtils.convertDpToPixel(50f)
        setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_radiobutton_layout, this, true)
        minimumHeight = UiUtils.convertDpToPixel(50f)
        setOnClickListener(this)
    }


    // Paints the unselected background from backgroundColor and borderColor, and builds the radio
    // indicator from its three colors. It then applies both fonts and hands the same params to the
    // extra container.
    open fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {
        this.groupHandler = groupHandler
        this.uiParams = uiParams

        background = UiUtils.createRectangleBackground(
            this.uiParams!!.backgroundColor,
            0,
            this.uiParams!!.borderColor
        )
        view_iv_radio_button.setImageDrawable(
            UiUtils.generateRadioButtonStyle(
                uiParams.radioButtonColor,
                uiParams.selectedRadioButtonColor,
                uiParams.borderRadioButtonColor
            )
        )
        view_tv_title.setGBSettingsFont(uiParams.titleFont)
        view_tv_subtitle.setGBSettingsFont(uiParams.subtitleFont)
        view_extra_container.initUI(uiParams = uiParams)
    }

    // The subtitle is hidden when Utils.isStringValid rejects it, but its text is still assigned.
    // The icon is loaded through DataManager only for a valid URL; otherwise it is hidden.
    open fun setContent(id : String, titleText : String, subtitle : String?, iconURL: String?) {
        this.itemID = id

        view_tv_title.text = titleText
        view_tv_subtitle.visibility = if (Utils.isStringValid(subtitle)) View.VISIBLE else View.GONE
        view_tv_subtitle.text = subtitle

        if (Utils.isStringValid(iconURL)) {
            view_iv_icon.visibility = View.VISIBLE
            DataManager.instance().loadItemImage(iconURL, view_iv_icon, null)
        } else {
            view_iv_icon.visibility = View.GONE
        }
    }

    // A null drawable is ignored and leaves the current icon in place. Otherwise, visibility
    // follows uiParams.hasIcon.
    fun setIconDrawable(drawable : Drawable?) {
        drawable?.let {
            view_iv_icon.visibility = if (uiParams!!.hasIcon) View.VISIBLE else View.GONE
            view_iv_icon.setImageDrawable(it)
        }
    }

    // Does not change this view's state itself; the handler decides, and it throws if no handler
    // was set.
    fun selectRadioButton() {
        groupHandler!!.dispatchRadioButtonClick(this)
    }

    override fun onClick(view: View?) {
        selectRadioButton()
    }

    // Assigning isSelected routes into the overridden setSelected below, so the handler's decision
    // restyles the row.
    override fun changeSelectState(selected: Boolean) {
        isSelected = selected
    }

    open fun setRadioGroupHandler(radioGroupHandler: GBRadioGroupHandler) {
        groupHandler = radioGroupHandler
    }

    // Throws if setContent has not supplied an id yet.
    override fun getRadioButtonID(): String = itemID!!

    // Passes the state to the icon, the texts and the extra container, and swaps the background
    // fill between selectedBackgroundColor and backgroundColor. The border stays borderColor in
    // both cases.
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        view_iv_icon.isSelected = selected
        view_tv_title.useSelectedColor(selected)
        view_tv_subtitle.useSelectedColor(selected)
        val backgroundDrawable = if (selected) {
            UiUtils.createRectangleBackground(
                this.uiParams!!.selectedBackgroundColor,
                0,
                this.uiParams!!.borderColor
            )
        } else {
            UiUtils.createRectangleBackground(
                this.uiParams!!.backgroundColor,
                0,
                this.uiParams!!.borderColor
            )
        }
        background = backgroundDrawable

        view_extra_container.isSelected = selected
    }


    // With the defaults, both backgrounds are white, so selection only shows in the background
    // when selectedBackgroundColor is overridden. The radio indicator defaults to a transparent
    // fill with a black selected color and a black border.
    data class UIParams(
        val sectionId: String,
        val titleFont: GBSettingsFont,
        val subtitleFont: GBSettingsFont,
        val borderColor: Int = Color.GRAY,
        val backgroundColor: Int = Color.WHITE,
        val selectedBackgroundColor: Int = Color.WHITE,
        val radioButtonColor: Int= Color.TRANSPARENT,
        val selectedRadioButtonColor: Int = Color.BLACK,
        val borderRadioButtonColor: Int = Color.BLACK,
        var hasIcon: Boolean = true,
        var hasRadioButton: Boolean = true
    )

}
